package com.briridor.virtuososdk.client;

/**
 * This class implements IEngineObserver with empty methods.
 * An application can extend from this class and simply override the methods they are interested in.
 *
 * NOTE: this class does not extend from Android Observer, so you don't need to 'call through' when
 * overriding the methods
 */
public class EngineObserver implements Observers.IEngineObserver {

	@Override
	public void engineStatusChanged(int statusFlags) {
		// no-op
	}

	@Override
	public void settingChanged(int changeFlags) {
		// no-op
	}

	@Override
	public void settingsError(int errorFlags) {
		// no-op
	}

	@Override
	public void backplaneSettingChanged(int changeFlags) {
		// no-op
	}

	/**
	 * Arguments arrive in interface order: the first is documented as the asset uuid and the
	 * second as the client asset id, which may be null.
	 */
	@Override
	public void assetDeleted(String queueId, String uuid) {
		// no-op
	}

	@Override
	public void assetExpired(IIdentifier aItem) {
		// no-op
	}

	@Override
	public void assetLicenseRetrieved(IIdentifier aAsset, boolean success) {
		// no-op
	}

	@Override
	public void engineDidNotStart(String reason) {
		// no-op
	}

}

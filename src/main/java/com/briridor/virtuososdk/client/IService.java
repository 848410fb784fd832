package com.briridor.virtuososdk.client;

/**
 * The client's connection to the download service.
 */
public interface IService {

	/**
	 * Told when the connection to the service is made and lost.
	 */
	interface IConnectionObserver {
		void connected();

		void disconnected();
	}

	void setConnectionObserver(IConnectionObserver observer);

	/**
	 * Connects to the service, starting it if needed.
	 */
	void bind();

	void unbind();

	/**
	 * @return the engine status: 0 downloading, 1 idle, 2 paused, 3 disabled, 4 blocked, 5 error,
	 * 6 authentication failure
	 */
	int getStatus() throws ServiceException;

	void pauseDownloads() throws ServiceException;

	void resumeDownloads() throws ServiceException;
}

/*
 * Gson fills this holder from a reply whose "response" array lists, for each episode, whether a
 * play button should appear, while the "extras" array is kept untyped. Callers read the nested
 * CanPlayEpisode items through getResponse.
 */
package com.ia.cinepolisklic.model.movie.episodes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CanPlayEpisodesResponse{

	@SerializedName("extras")
	private List<Object> mExtras;

	@SerializedName("response")
	private List<CanPlayEpisode> mResponse;

	public List<Object> getExtras(){
		return mExtras;
	}

	public void setExtras(List<Object> extras){
		mExtras = extras;
	}

	public List<CanPlayEpisode> getResponse(){
		return mResponse;
	}

	public void setResponse(List<CanPlayEpisode> response){
		mResponse = response;
	}

	public static class CanPlayEpisode{

		/**
		 * The JSON key is capitalized "EpisodeId", unlike the camel-case keys beside it, so that
		 * exact spelling must be kept.
		 */
		@SerializedName("EpisodeId")
		private String mEpisodeId;

		/**
		 * Boxed Long and Boolean let a missing key stay null instead of 0 or false, so callers
		 * must null-check before unboxing.
		 */
		@SerializedName("episodeNumber")
		private Long mEpisodeNumber;

		@SerializedName("showPlayButton")
		private Boolean mShowPlayButton;

		public String getEpisodeId(){
			return mEpisodeId;
		}

		public void setEpisodeId(String episodeId){
			mEpisodeId = episodeId;
		}

		public Long getEpisodeNumber(){
			return mEpisodeNumber;
		}

		public void setEpisodeNumber(Long episodeNumber){
			mEpisodeNumber = episodeNumber;
		}

		public Boolean getShowPlayButton(){
			return mShowPlayButton;
		}

		public void setShowPlayButton(Boolean showPlayButton){
			mShowPlayButton = showPlayButton;
		}
	}
}

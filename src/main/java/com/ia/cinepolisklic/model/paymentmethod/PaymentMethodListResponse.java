/*
 * Maps the JSON reply that lists payment methods: a top-level response object plus an extras list
 * of untyped elements. Response groups a methods array with two summary blocks, NoPoints and
 * PartialPoints, which share the same five keys. Each MethodsItem carries flags, ids, a points
 * value and an Images pair. Gson fills every field by its annotated key, so the annotation text
 * decides the mapping even where the Java name differs. Most flags and counts arrive as strings,
 * so callers compare or parse text rather than read booleans or numbers.
 */
package com.ia.cinepolisklic.model.paymentmethod;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentMethodListResponse{

	@SerializedName("response")
	private Response response;

	/**
	 * Declared as a List of Object, so Gson fills it with its default types for untyped JSON, such
	 * as maps for objects, strings for text and doubles for numbers.
	 */
	@SerializedName("extras")
	private List<Object> extras;

	public void setResponse(Response response){
		this.response = response;
	}

	public Response getResponse(){
		return response;
	}

	public void setExtras(List<Object> extras){
		this.extras = extras;
	}

	public List<Object> getExtras(){
		return extras;
	}

	/**
	 * Any of the three members stays null when its key is absent from the JSON, so code reading
	 * them needs a null check.
	 */
	public static class Response {

		@SerializedName("noPoints")
		private NoPoints noPoints;

		@SerializedName("partialPoints")
		private PartialPoints partialPoints;

		/**
		 * Keeps the order of the JSON array; it is null if the key is missing and empty if the
		 * array is empty.
		 */
		@SerializedName("methods")
		private List<MethodsItem> methods;

		public void setNoPoints(NoPoints noPoints){
			this.noPoints = noPoints;
		}

		public NoPoints getNoPoints(){
			return noPoints;
		}

		public void setPartialPoints(PartialPoints partialPoints){
			this.partialPoints = partialPoints;
		}

		public PartialPoints getPartialPoints(){
			return partialPoints;
		}

		public void setMethods(List<MethodsItem> methods){
			this.methods = methods;
		}

		public List<MethodsItem> getMethods(){
			return methods;
		}

		public static class MethodsItem {

			/**
			 * is_enable and the other flag-like keys below are kept as strings, so the server's
			 * value is read as text and must be compared as text.
			 */
			@SerializedName("is_enable")
			private String isEnable;

			/**
			 * The only numeric field in MethodsItem; when absent from the JSON it stays 0.
			 */
			@SerializedName("length")
			private int length;

			@SerializedName("registered")
			private String registered;

			/**
			 * The annotation string, not the Java field name, decides which JSON key is read, so
			 * changing its spelling changes the mapping.
			 */
			@SerializedName("verfication_des")
			private String verficationDes;

			@SerializedName("id")
			private String id;

			@SerializedName("verification_req")
			private String verificationReq;

			@SerializedName("type_verification")
			private String typeVerification;

			@SerializedName("points")
			private String points;

			/**
			 * default is a Java keyword, so the field carries another name while the annotation
			 * keeps the JSON key.
			 */
			@SerializedName("default")
			private String jsonMemberDefault;

			@SerializedName("images")
			private Images images;

			@SerializedName("type")
			private String type;

			@SerializedName("ref")
			private String ref;

			public void setJsonMemberDefault(String jsonMemberDefault){
				this.jsonMemberDefault = jsonMemberDefault;
			}

			public String getJsonMemberDefault(){
				return jsonMemberDefault;
			}

			public void setImages(Images images){
				this.images = images;
			}

			public Images getImages(){
				return images;
			}

			public void setRef(String ref){
				this.ref = ref;
			}

			public String getRef(){
				return ref;
			}

			public void setIsEnable(String isEnable){
				this.isEnable = isEnable;
			}

			public String getIsEnable(){
				return isEnable;
			}

			public void setLength(int length){
				this.length = length;
			}

			public int getLength(){
				return length;
			}

			public void setRegistered(String registered){
				this.registered = registered;
			}

			public String getRegistered(){
				return registered;
			}

			public void setVerficationDes(String verficationDes){
				this.verficationDes = verficationDes;
			}

			public String getVerficationDes(){
				return verficationDes;
			}

			public void setId(String id){
				this.id = id;
			}

			public String getId(){
				return id;
			}

			public void setType(String type){
				this.type = type;
			}

			public String getType(){
				return type;
			}

			public void setTypeVerification(String typeVerification){
				this.typeVerification = typeVerification;
			}

			public String getTypeVerification(){
				return typeVerification;
			}

			public void setVerificationReq(String verificationReq){
				this.verificationReq = verificationReq;
			}

			public String getVerificationReq(){
				return verificationReq;
			}

			public void setPoints(String points){
				this.points = points;
			}

			public String getPoints(){
				return points;
			}

			/**
			 * Two image entries keyed type1 and type2, both kept as strings.
			 */
			public static class Images {

				@SerializedName("type2")
				private String type2;

				@SerializedName("type1")
				private String type1;

				public void setType2(String type2){
					this.type2 = type2;
				}

				public String getType2(){
					return type2;
				}

				public void setType1(String type1){
					this.type1 = type1;
				}

				public String getType1(){
					return type1;
				}
			}
		}

		/**
		 * Uses the same keys as NoPoints, but puntosValue is a float here; both numeric values
		 * stay 0 when their keys are missing.
		 */
		public static class PartialPoints {

			@SerializedName("couponText")
			private String couponText;

			@SerializedName("pointsText")
			private String pointsText;

			/**
			 * pesosValue is a float, so a fractional amount such as 12.5 survives parsing; the
			 * text fields are kept apart from it.
			 */
			@SerializedName("pesosValue")
			private float pesosValue;

			@SerializedName("pesosText")
			private String pesosText;

			@SerializedName("puntosValue")
			private float puntosValue;

			public void setPointsText(String pointsText){
				this.pointsText = pointsText;
			}

			public String getPointsText(){
				return pointsText;
			}

			public void setCouponText(String couponText){
				this.couponText = couponText;
			}

			public String getCouponText(){
				return couponText;
			}

			public void setPesosText(String pesosText){
				this.pesosText = pesosText;
			}

			public String getPesosText(){
				return pesosText;
			}

			public float getPuntosValue() {
				return puntosValue;
			}

			public void setPuntosValue(float puntosValue) {
				this.puntosValue = puntosValue;
			}

			public float getPesosValue() {
				return pesosValue;
			}

			public void setPesosValue(float pesosValue) {
				this.pesosValue = pesosValue;
			}
		}

		public static class NoPoints {

			@SerializedName("couponText")
			private String couponText;

			@SerializedName("pointsText")
			private String pointsText;

			@SerializedName("pesosValue")
			private float pesosValue;

			@SerializedName("pesosText")
			private String pesosText;

			/**
			 * Unlike in PartialPoints this is an int, so a fractional number under this key makes
			 * Gson fail to parse rather than truncate.
			 */
			@SerializedName("puntosValue")
			private int puntosValue;

			public void setPointsText(String pointsText){
				this.pointsText = pointsText;
			}

			public String getPointsText(){
				return pointsText;
			}

			public void setCouponText(String couponText){
				this.couponText = couponText;
			}

			public String getCouponText(){
				return couponText;
			}

			public void setPesosText(String pesosText){
				this.pesosText = pesosText;
			}

			public String getPesosText(){
				return pesosText;
			}

			public void setPuntosValue(int puntosValue){
				this.puntosValue = puntosValue;
			}

			public int getPuntosValue(){
				return puntosValue;
			}

			public float getPesosValue() {
				return pesosValue;
			}

			public void setPesosValue(float pesosValue) {
				this.pesosValue = pesosValue;
			}
		}
	}
}

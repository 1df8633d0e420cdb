package com.syrario.igcmobilemover.datamodel;

/**
 * No serialVersionUID is declared and the warning is suppressed. If instances are serialized,
 * adding or changing fields changes the default id and can stop older data from being read.
 */
@SuppressWarnings("serial")
public class SurveyedItem extends Item {
	private long surveyedItemId;
	private long cubeSheetId;
	private int shipping;
	private int notShipping;
	private int packing;
	private int unpacking;
	/**
	 * The overrides are boxed, so null stays distinct from an explicit 0.
	 */
	private Double cubeOverride;
	private Integer weightOverride;
	private int weight;
	private String comment;
	/**
	 * Dimensions are boxed as well. Unboxing an unset one into an int throws NullPointerException.
	 */
	private Integer length;
	private Integer width;
	private Integer height;
	private long roomId;
	private String tagNumber;
	
	/**
	 * Ids start at -1, which keeps "not assigned" apart from 0. Counts start at 0, while overrides
	 * and dimensions start at null.
	 */
	public SurveyedItem(){
		surveyedItemId = -1;
		cubeSheetId = -1;
		roomId = -1;
	}
	
	/**
	 * @return the surveyedItemId
	 */
	public long getSurveyedItemId() {
		return surveyedItemId;
	}


	/**
	 * @param surveyedItemId the surveyedItemId to set
	 */
	public void setSurveyedItemId(long surveyedItemId) {
		this.surveyedItemId = surveyedItemId;
	}


	/**
	 * @return the cubeSheetId
	 */
	public long getCubeSheetId() {
		return cubeSheetId;
	}


	/**
	 * @param cubeSheetId the cubeSheetId to set
	 */
	public void setCubeSheetId(long cubeSheetId) {
		this.cubeSheetId = cubeSheetId;
	}





	/**
	 * @return the roomId
	 */
	public long getRoomId() {
		return roomId;
	}


	/**
	 * @param roomId the roomId to set
	 */
	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}


	/**
	 * @return the shipping
	 */
	public int getShipping() {
		return shipping;
	}


	/**
	 * @param shipping the shipping to set
	 */
	public void setShipping(int shipping) {
		this.shipping = shipping;
	}


	/**
	 * @return the notShipping
	 */
	public int getNotShipping() {
		return notShipping;
	}


	/**
	 * @param notShipping the notShipping to set
	 */
	public void setNotShipping(int notShipping) {
		this.notShipping = notShipping;
	}


	/**
	 * @return the packing
	 */
	public int getPacking() {
		return packing;
	}


	/**
	 * @param packing the packing to set
	 */
	public void setPacking(int packing) {
		this.packing = packing;
	}


	/**
	 * @return the unpacking
	 */
	public int getUnpacking() {
		return unpacking;
	}


	/**
	 * @param unpacking the unpacking to set
	 */
	public void setUnpacking(int unpacking) {
		this.unpacking = unpacking;
	}


	/**
	 * @return the cubeOverride
	 */
	public Double getCubeOverride() {
		return cubeOverride;
	}


	/**
	 * @param cubeOverride the cubeOverride to set
	 */
	public void setCubeOverride(Double cubeOverride) {
		this.cubeOverride = cubeOverride;
	}


	/**
	 * @return the weightOverride
	 */
	public Integer getWeightOverride() {
		return weightOverride;
	}


	/**
	 * @param weightOverride the weightOverride to set
	 */
	public void setWeightOverride(Integer weightOverride) {
		this.weightOverride = weightOverride;
	}


	/**
	 * @param newVal the comment to set
	 */
	public void setComment(String newVal) {
		comment = newVal;
	}


	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}


	/**
	 * @return the length
	 */
	public Integer getLength() {
		return length;
	}


	/**
	 * @param length the length to set
	 */
	public void setLength(Integer length) {
		this.length = length;
	}


	/**
	 * @return the width
	 */
	public Integer getWidth() {
		return width;
	}


	/**
	 * @param width the width to set
	 */
	public void setWidth(Integer width) {
		this.width = width;
	}


	/**
	 * @return the height
	 */
	public Integer getHeight() {
		return height;
	}


	/**
	 * @param height the height to set
	 */
	public void setHeight(Integer height) {
		this.height = height;
	}


	/**
	 * @return the tagNumber
	 */
	public String getTagNumber() {
		// Never returns null: an unset tag reads as "", the same as an explicitly empty tag.
		return (tagNumber == null ? "" : tagNumber);
	}


	/**
	 * @param tagNumber the tagNumber to set
	 */
	public void setTagNumber(String tagNumber) {
		this.tagNumber = tagNumber;
	}
	

	
	
}

/*
 * Describes one stored signature: its own id, a reference id, a customer id, a short type code, a
 * file name and a date. Both save and delete pass the whole object to BusinessRulesPVO and return
 * that call's boolean, so the setters only stage values until save is called.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

import java.util.Date;

public class PVOSignatures extends BasePVODataModel
{
	private long pvoSignatureId;
	
	
	private long referenceId;
	
	private long customerId;
	
	private short sigTypeId;
	
	private String fileName;

	/**
	 * The setter stores the Date reference it is given, so a later change to that object made
	 * through another reference also shows here.
	 */
	private Date signatureDate;
	
	public long getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(long referenceId) {
		this.referenceId = referenceId;
	}

	public long getPvoSignatureId() {
		return pvoSignatureId;
	}

	public void setPvoSignatureId(long pvoSignatureId) {
		this.pvoSignatureId = pvoSignatureId;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public short getSigTypeId() {
		return sigTypeId;
	}

	public void setSigTypeId(short sigTypeId) {
		this.sigTypeId = sigTypeId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getSignatureDate() {
		return signatureDate;
	}

	public void setSignatureDate(Date signatureDate) {
		this.signatureDate = signatureDate;
	}
	
	@Override
	public boolean save()
	{
		return BusinessRulesPVO.savePVOSignatures(this);
	}
	
	@Override
	public boolean delete()
	{
		return BusinessRulesPVO.deletePVOSignature(this);
	}
		
}

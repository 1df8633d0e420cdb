/*
 * Plain data holder for a vault: branch and vault IDs, a description, a vault number kept as a
 * string, and flags for additional valuation and base coverage. Each field has one getter and
 * setter and nothing is checked, so unset ints read 0, flags false and strings null.
 */
package com.syrario.igcmobilemover.datamodel;

public class AtlasVault {

	private int branchId;
	private String description;
	private boolean hasAddlValuation;
	private boolean hasBaseCoverage;
	private int vaultId;
	private String vaultNumber;

	public void setBranchId(int branchId) {
		this.branchId = branchId;
	}
	public int getBranchId() {
		return branchId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setHasAddlValuation(boolean hasAddlValuation) {
		this.hasAddlValuation = hasAddlValuation;
	}
	public boolean isHasAddlValuation() {
		return hasAddlValuation;
	}
	public void setHasBaseCoverage(boolean hasBaseCoverage) {
		this.hasBaseCoverage = hasBaseCoverage;
	}
	public boolean isHasBaseCoverage() {
		return hasBaseCoverage;
	}
	public void setVaultId(int vaultId) {
		this.vaultId = vaultId;
	}
	public int getVaultId() {
		return vaultId;
	}
	public void setVaultNumber(String vaultNumber) {
		this.vaultNumber = vaultNumber;
	}
	public String getVaultNumber() {
		return vaultNumber;
	}
}

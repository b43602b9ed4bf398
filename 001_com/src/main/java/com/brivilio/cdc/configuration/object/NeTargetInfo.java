/*
 * Describes one network-element target: the port and IP kept by the parent class, plus an element
 * id, name and group id, with a copy constructor.
 */
package com.brivilio.cdc.configuration.object;

public class NeTargetInfo extends TargetIpInfo {
	private Integer neId;
	private String neName;
	private String neGroupId;
	
	public NeTargetInfo() {
		super();
	}
	public NeTargetInfo(Integer port, String ip,
			Integer neId,
			String neName, String neGroupId) {
		super(port, ip);
		
		this.neId = neId;
		this.neName = neName;
		this.neGroupId = neGroupId;
	}
	
	public NeTargetInfo(NeTargetInfo neTargetInfo) {
		// The parent copy constructor takes care of the inherited port and IP; only the three
		// element fields are copied here.
		super(neTargetInfo);
		
		this.neId= neTargetInfo.getNeId();
		this.neName= neTargetInfo.getNeName();
		this.neGroupId = neTargetInfo.getNeGroupId();

	}
	
	
	public Integer getNeId() {
		return neId;
	}
	public void setNeId(Integer neId) {
		this.neId = neId;
	}
	public String getNeName() {
		return neName;
	}
	public void setNeName(String neName) {
		this.neName = neName;
	}

	public String getNeGroupId() {
		return neGroupId;
	}
	public void setNeGroupId(String neGroupId) {
		this.neGroupId = neGroupId;
	}
	@Override
	public String toString() {
		// Only the three element fields appear; the inherited port and IP are not printed.
		return "NeTargetInfo [neId=" + neId + ", neName=" + neName
				+ ", neGroupId=" + neGroupId + "]";
	}
	
	
}

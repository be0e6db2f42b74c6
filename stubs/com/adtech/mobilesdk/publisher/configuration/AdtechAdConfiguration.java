// Stand-in for the Adtech mobile SDK's ad configuration: holds what the caller sets; the stand-in
// banner reads only the alias.
package com.adtech.mobilesdk.publisher.configuration;

public class AdtechAdConfiguration {

	private final String applicationName;
	private String domain;
	private String alias;
	private int networkId;
	private int subnetworkId;
	private boolean imageBannerResize;

	public AdtechAdConfiguration(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public void setSubnetworkId(int subnetworkId) {
		this.subnetworkId = subnetworkId;
	}

	public void enableImageBannerResize(boolean imageBannerResize) {
		this.imageBannerResize = imageBannerResize;
	}
}

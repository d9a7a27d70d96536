/*
 * Carries four request header values between Java and JSON, with Jackson mapping each field to a
 * hyphenated key such as POS-Token. Objects come either from the four-argument constructor or,
 * when Jackson deserializes, from the empty constructor followed by the annotated setters.
 * Equality, hashing and text output all read the same four fields through their getters.
 */
package br.com.garvitix.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Header implements Serializable {
	/**
	 * Java serialization checks this value, so keeping it fixed lets stored instances still
	 * deserialize while the field set stays the same.
	 */
	private static final long serialVersionUID = 2626074539406181313L;

	/**
	 * The field annotations set the JSON names, and the plain getters join the same properties, so
	 * output uses the hyphenated keys too.
	 */
	@JsonProperty("POS-Token")
	private String posToken;
	@JsonProperty("Store-CNPJ")
	private String storeCNPJ;
	@JsonProperty("APK-Version")
	private String apkVersion;
	@JsonProperty("Device-Number")
	private String deviceNumber;

	public Header(final String posToken, final String storeCNPJ, final String apkVersion, final String deviceNumber) {
		this.posToken = posToken;
		this.storeCNPJ = storeCNPJ;
		this.apkVersion = apkVersion;
		this.deviceNumber = deviceNumber;
	}

	/**
	 * Jackson needs this empty constructor: it creates the object first and then fills it through
	 * the setters.
	 */
	public Header() { }

	public String getPosToken() {
		return posToken;
	}

	public String getStoreCNPJ() {
		return storeCNPJ;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public String getDeviceNumber() {
		return deviceNumber;
	}

	@JsonProperty("POS-Token")
	public void setPosToken(final String posToken) {
		this.posToken = posToken;
	}

	@JsonProperty("Store-CNPJ")
	public void setStoreCNPJ(final String storeCNPJ) {
		this.storeCNPJ = storeCNPJ;
	}

	@JsonProperty("APK-Version")
	public void setApkVersion(final String apkVersion) {
		this.apkVersion = apkVersion;
	}

	@JsonProperty("Device-Number")
	public void setDeviceNumber(final String deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof Header)) return false;
		final Header other = (Header) o;
		// Also asking the other object means a subclass that overrides canEqual can refuse
		// equality with a plain Header, which keeps equals symmetric.
		if (!other.canEqual(this)) return false;
		final Object this$posToken = this.getPosToken();
		final Object other$posToken = other.getPosToken();
		// Each field is compared null-safely: two nulls count as equal, but a null and a value do
		// not.
		if (this$posToken == null ? other$posToken != null : !this$posToken.equals(other$posToken)) return false;
		final Object this$storeCNPJ = this.getStoreCNPJ();
		final Object other$storeCNPJ = other.getStoreCNPJ();
		if (this$storeCNPJ == null ? other$storeCNPJ != null : !this$storeCNPJ.equals(other$storeCNPJ)) return false;
		final Object this$apkVersion = this.getApkVersion();
		final Object other$apkVersion = other.getApkVersion();
		if (this$apkVersion == null ? other$apkVersion != null : !this$apkVersion.equals(other$apkVersion))
			return false;
		final Object this$deviceNumber = this.getDeviceNumber();
		final Object other$deviceNumber = other.getDeviceNumber();
		if (this$deviceNumber == null ? other$deviceNumber != null : !this$deviceNumber.equals(other$deviceNumber))
			return false;
		return true;
	}

	protected boolean canEqual(final Object other) {return other instanceof Header;}

	@Override
	public int hashCode() {
		// Each field is folded in as result*59 plus its hash, with a null adding 43; with all four
		// fields null the result runs 102, 6061, 357642, 21100921.
		final int PRIME = 59;
		int result = 1;
		final Object $posToken = this.getPosToken();
		result = result * PRIME + ($posToken == null ? 43 : $posToken.hashCode());
		final Object $storeCNPJ = this.getStoreCNPJ();
		result = result * PRIME + ($storeCNPJ == null ? 43 : $storeCNPJ.hashCode());
		final Object $apkVersion = this.getApkVersion();
		result = result * PRIME + ($apkVersion == null ? 43 : $apkVersion.hashCode());
		final Object $deviceNumber = this.getDeviceNumber();
		result = result * PRIME + ($deviceNumber == null ? 43 : $deviceNumber.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "Header(posToken=" + this.getPosToken() + ", storeCNPJ=" + this.getStoreCNPJ() + ", apkVersion=" + this.getApkVersion() + ", deviceNumber=" + this.getDeviceNumber() + ")";
	}
}

package de.valdelio.dto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Three-part version number, printed as major.minor.rev.
 */
public class Version {

	private Integer major;
	private Integer minor;
	private Integer rev;

	public Version() {
		major = 0;
		minor = 0;
		rev = 0;
	}

	public Version(int major, int minor, int rev) {
		this.major = major;
		this.minor = minor;
		this.rev = rev;
	}

	public static Version loadVersion(File file) throws IOException {

		try (InputStream is = new FileInputStream(file)) {
			return loadVersion(is);
		}

	}

	public static Version loadVersion(InputStream is) throws IOException {
		Properties prop = new Properties();
		prop.load(is);

		// A missing key yields null, which parseInt rejects with a NumberFormatException.
		Integer major = Integer.parseInt(prop.getProperty("version.major"));
		Integer minor = Integer.parseInt(prop.getProperty("version.minor"));
		Integer rev = Integer.parseInt(prop.getProperty("version.rev"));

		return new Version(major, minor, rev);

	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	public Integer getRev() {
		return rev;
	}

	/**
	 * This is a strict comparison, so equal versions return false. A null field in either version
	 * makes the unboxing throw.
	 */
	public boolean higherThan(Version otherVersion) {
		//If other version is null, current version is higher than nothing
		if (otherVersion == null) {
			return true;
		}

		//If this major is higher
		if (major > otherVersion.getMajor()) {
			return true;
		}

		//if minor is higher AND major equals other major
		if (major.equals(otherVersion.getMajor()) && minor > otherVersion.getMinor()) {
			return true;
		}

		//if rev is higher AND major and minor equal the other major and minor
		if (major.equals(otherVersion.getMajor()) && minor.equals(otherVersion.getMinor()) && rev > otherVersion.getRev()) {
			return true;
		}

		//Otherwise other version is the higher version
		return false;

	}

	public void setMajor(Integer major) {
		this.major = major;
	}

	public void setMinor(Integer minor) {
		this.minor = minor;
	}

	public void setRev(Integer rev) {
		this.rev = rev;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(major)
				.append(".")
				.append(minor)
				.append(".")
				.append(rev)
				.toString();
	}

}

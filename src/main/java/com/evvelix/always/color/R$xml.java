package com.evvelix.always.color;

/**
 * The xml ids use their own type byte: 2132082688 is 0x7F150000, and the entries count up from
 * index 0.
 */
public final class R$xml {

	public final static int network_security_config=2132082688;
	public final static int permission_file_paths=2132082689;
	public final static int provider_paths=2132082690;

	/**
	 * No instances are made; callers only read the constants.
	 */
	private R$xml() {}
}

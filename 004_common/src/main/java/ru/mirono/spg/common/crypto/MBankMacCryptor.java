/*
 * Computes a keyed MAC of a string and returns it as uppercase hex. The key comes as a hex string,
 * and any failure is logged, then rethrown unchecked.
 */
package ru.mirono.spg.common.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBankMacCryptor {

	private static final Logger LOGGER = LoggerFactory.getLogger(MBankMacCryptor.class);

	public static String maskValue(String value, String mac_key, String algorithm){
		try{

			Hex hex = new Hex();

			// The key text is hex-decoded first, so "0A0B" becomes a two-byte key.
			SecretKeySpec signingKey = new SecretKeySpec(hex.decode(mac_key.getBytes()), algorithm);

			Mac mac = Mac.getInstance(algorithm);

			mac.init(signingKey);

			// The message is turned into bytes with the platform default charset.
			byte[] rawHmac = mac.doFinal(value.getBytes());

			return new String(hex.encode(rawHmac)).toUpperCase();

		} catch (Throwable e) {
			LOGGER.error("Could not encode string due to ", e);
			throw new RuntimeException(e);
		}
	}

}

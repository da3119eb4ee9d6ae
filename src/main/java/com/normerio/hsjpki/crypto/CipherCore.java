/*
 * Defines the provider-side cipher contract that CipherWrapper delegates to. CipherWrapper checks
 * that init was called before it forwards update and doFinal. It calls doFinal with null, 0, 0 to
 * finish without new input. An instance comes from ProviderService.
 */
package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

public abstract class CipherCore {
	protected abstract void init(int mode, AlgorithmParams key, SecureRandom random)
			throws InvalidKeyException2;

	protected abstract void init(int mode, AlgorithmParams key,
			AlgorithmParameterSpec spec, SecureRandom random)
			throws InvalidKeyException2, InvalidKeyException;

	protected abstract void init(int mode, AlgorithmParams key,
			AlgorithmParametersService spec, SecureRandom random)
			throws InvalidKeyException2, InvalidKeyException;

	protected abstract byte[] update(byte[] input, int offset, int len);

	protected abstract byte[] doFinal(byte[] input, int offset, int len)
			throws IllegalBlockSizeException, BadPaddingException;

	protected abstract AlgorithmParametersService getParameters();

	protected abstract int getBlockSize();

	protected abstract int doFinal(byte input[], int offset, int len,
			byte output[], int outputOffset) throws CRLException,
			IllegalBlockSizeException, BadPaddingException;

	protected abstract int update(byte input[], int offset, int len,
			byte output[], int outputOffset) throws CRLException;

	protected abstract int getOutputSize(int inputLen);

	protected abstract byte[] getIV();

	/**
	 * CipherWrapper.getInstance calls setMode and setPadding when a service is found under only
	 * part of an "algorithm/mode/padding" name.
	 */
	protected abstract void setPadding(String padding) throws ParameterException;

	protected abstract void setMode(String mode) throws AlgorithmException;
}

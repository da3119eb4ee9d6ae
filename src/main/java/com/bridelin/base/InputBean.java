package com.bridelin.base;

/**
 *	InputBean interface
 *
 *
 *	모든 Packet 송신 bean이..가지고 있는 interface
 */
public interface InputBean {
}

/*
 * Empty message subclass that adds nothing to what MessageBase provides.
 */
package com.minevo.app.security.aaplus.message;

public class MPResponse extends MessageBase {
}

/*
 * Reuses com.minevo.cert.ui.RoamingKeyCert unchanged under the com.minevo.ui.app package.
 */
package com.minevo.ui.app;

public class RoamingKeyCert extends com.minevo.cert.ui.RoamingKeyCert{

}

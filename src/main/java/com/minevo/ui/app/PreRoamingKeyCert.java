/*
 * Reuses com.minevo.cert.ui.PreRoamingKeyCert unchanged under the com.minevo.ui.app package.
 */
package com.minevo.ui.app;

public class PreRoamingKeyCert extends com.minevo.cert.ui.PreRoamingKeyCert{

}

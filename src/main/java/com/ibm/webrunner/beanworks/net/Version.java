/*
 * Holds two edition constants and a static edition setting that starts at STANDARD.
 */
package com.ibm.webrunner.beanworks.net;

class Version {

	static final int EVALUATION = 0;
	static final int STANDARD = 1;

	static int fgVersion = STANDARD;
	
}

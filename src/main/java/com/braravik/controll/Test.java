/*
 * Holds one package-private string field and nothing else.
 */
package com.braravik.controll;

public class Test {
	String aa="分支修改";
}

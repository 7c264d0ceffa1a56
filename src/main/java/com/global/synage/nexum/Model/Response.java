/*
 * Empty type with no fields or methods, so it holds no data.
 */
package com.global.synage.nexum.Model;

public class Response {

}

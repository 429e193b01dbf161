/*
 * Declares a type with no fields or methods.
 */
package com.miletra.standard.homepage.bean;

public class CityNewsItemBean {

}

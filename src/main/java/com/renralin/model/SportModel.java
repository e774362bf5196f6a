/*
 * Empty class with no fields or methods; instances carry no state.
 */
package com.renralin.model;

public class SportModel {
}

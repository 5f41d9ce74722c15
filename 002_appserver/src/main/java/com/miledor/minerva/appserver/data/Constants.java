package com.miledor.minerva.appserver.data;

/**
 * Holds no members yet.
 */
public class Constants {

}

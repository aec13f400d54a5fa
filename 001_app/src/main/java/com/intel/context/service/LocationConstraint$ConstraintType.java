package com.intel.context.service;

/**
* Defines the type of the {@link LocationConstraint}.
*/
public enum LocationConstraint$ConstraintType {CURRENT_LOCATION,RECTANGULAR,RADIUS};

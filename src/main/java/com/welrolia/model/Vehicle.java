package com.welrolia.model;

/**
 * Only travellingType has a setter. All other fields are read-only from outside the package.
 */
public class Vehicle {
	String travellingType;

	public String getFld_vehicle_rate_admin() {
		return fld_vehicle_rate_admin;
	}

	String fld_vehicle_rate_admin;

	public String getTravellingType() {
		return travellingType;
	}

	public void setTravellingType(String travellingType) {this.travellingType=travellingType;}

	public String getFld_vehicle_type_id() {
		return fld_vehicle_type_id;
	}

	public String getFld_vehicle_type_id_admin() {
		return fld_vehicle_type_id_admin;
	}

	public String getFld_vehicle_type() {
		return fld_vehicle_type;
	}

	public String getFld_opening_closing_km() {
		return fld_opening_closing_km;
	}

	/**
	 * These fields are declared after their getters but behave the same. Each stays null until
	 * filled from within the package.
	 */
	String fld_opening_closing_km, fld_vehicle_type_id, fld_vehicle_type, fld_vehicle_type_id_admin;

	/**
	 * Shows the vehicle type, which may be null.
	 */
	@Override
	public String toString() {
		return fld_vehicle_type;
	}

}

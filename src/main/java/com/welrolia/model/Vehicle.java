/*
 * Holds one vehicle type, with its id and admin id, admin rate and opening and closing km value.
 * Only travellingType can be set from code; the other fields have no setters.
 */
package com.welrolia.model;

/**
 * A vehicle type as the expense screen's "vehicles" list sends it; toString shows the type.
 */
public class Vehicle {
	/**
	 * The only field with a setter, so code can tag a vehicle with a travelling type after it is
	 * filled.
	 */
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

	String fld_opening_closing_km, fld_vehicle_type_id, fld_vehicle_type, fld_vehicle_type_id_admin;

	/**
	 * Returns the vehicle type name so that a list of vehicles shows their types.
	 */
	@Override
	public String toString() {
		return fld_vehicle_type;
	}

}

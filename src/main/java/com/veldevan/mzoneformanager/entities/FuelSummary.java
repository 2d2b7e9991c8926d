/*
 * Fuel-report totals and top-vehicle lists; the totals are boxed Floats and can be null.
 */
package com.veldevan.mzoneformanager.entities;

public class FuelSummary extends ReportEntityBase {

    public Float TotalVolume;
    public Float TotalCost;
    public Float AverageConsumption;
    public Vehicle[] TopFuelConsumption;
    public Vehicle[] TopFuelVolume;
    public Vehicle[] CurrentFuelLevel;
    public int VehicleCount;
}

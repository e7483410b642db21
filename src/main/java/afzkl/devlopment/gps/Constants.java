package afzkl.devlopment.gps;

public class Constants {

	// Units per metre, indexed by the measurement index: 0 miles, 1 kilometres.
	// 3600 * speed (m/s) * multiplier gives miles or kilometres per hour.
	public static final double[] UNIT_MULTIPLIERS = { 0.000621371192, 0.001 };

}

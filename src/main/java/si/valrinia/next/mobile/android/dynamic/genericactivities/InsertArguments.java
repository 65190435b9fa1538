/*
 * Plain holder of the names and server methods that Insert.initialize copies into an Insert
 * activity.
 */
package si.valrinia.next.mobile.android.dynamic.genericactivities;

import si.valrinia.next.mobile.common.misc.structs.DllMethod;

public class InsertArguments 
{ 
	public String functionalityName;
	
	public DllMethod ParametersMethod;
	public DllMethod ConfirmMethod;
	public String displayConfirmButtonText;
}

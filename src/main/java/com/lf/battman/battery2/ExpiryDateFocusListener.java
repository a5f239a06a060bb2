/*
 * Fills the warranty expiry date by adding the selected warranty period to the order date whenever
 * a field it listens to loses focus; gaining focus does nothing.
 */
package com.lf.battman.battery2;

import com.lf.commons.swing.combo.DeviceSelection;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Date;
import java.util.GregorianCalendar;

class ExpiryDateFocusListener implements FocusListener {
	
	final MyBatteryPanel owner; 
	
	ExpiryDateFocusListener(MyBatteryPanel owner) {

		this.owner = owner; 
		
	}

	@Override
	public void focusGained(FocusEvent e) {
		
		// Nothing 
		
	}

	@Override
	public void focusLost(FocusEvent e) {

		// A null order date, an empty warranty combo or a non-String key throws inside the try and
		// is ignored, leaving the warranty field unchanged.
		try {
			
			Date myOrderDate = owner.orderDateField.getDate(); 
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(myOrderDate);
			
			String warrantyYears = (String) ((DeviceSelection)owner.warrantyCombo.getSelectedItem()).getKey();
			// "6M" adds six months and "1Y" to "5Y" add that many years; "LT" adds 100 years. Any
			// other key returns before the warranty field is touched.
			if(warrantyYears.equals("6M")) {
				calendar.add(GregorianCalendar.MONTH, 6);
			}else if(warrantyYears.equals("1Y")) {
				calendar.add(GregorianCalendar.YEAR, 1);
			}else if(warrantyYears.equals("2Y")) {
				calendar.add(GregorianCalendar.YEAR, 2);
			}else if(warrantyYears.equals("3Y")) {
				calendar.add(GregorianCalendar.YEAR, 3);
			}else if(warrantyYears.equals("4Y")) {
				calendar.add(GregorianCalendar.YEAR, 4);
			}else if(warrantyYears.equals("5Y")) {
				calendar.add(GregorianCalendar.YEAR, 5);
			}else if(warrantyYears.equals("LT")) {
				calendar.add(GregorianCalendar.YEAR, 100);
			}else return; 
			
			Date expiryDate = new Date(calendar.getTimeInMillis());
			owner.warrantyField.setDate(expiryDate);
		
		}catch(Exception ex) {
			// Ignored
		}
		
	}

	
}

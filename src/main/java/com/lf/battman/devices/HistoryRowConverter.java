/*
 * Turns one raw history row into a display row as wide as UserManagerPanel.COLUMNS. Values are
 * copied in order, while the timestamp is formatted and the user type and access level codes are
 * replaced by display names.
 */
package com.lf.battman.devices;

import java.sql.Timestamp;

import com.lf.battman.core.BattmanConstants;
import com.lf.battman.dbactions.MeasurementTab;
import com.lf.commons.table.RowConverter;
import com.lf.commons.util.ValueMap;

class HistoryRowConverter implements RowConverter {

	private final ValueMap accessLevelNames;
	private final ValueMap userTypeNames;
	final UserManagerPanel owner;

	HistoryRowConverter(UserManagerPanel panel) {
		owner=panel;
		accessLevelNames=BattmanConstants.getAccessLevelNames();
		userTypeNames=BattmanConstants.getUserTypeNames();
	}

	@Override
	public Object[] convertRow(Object[] pSrc) {
		Object[] pDst=new Object[UserManagerPanel.COLUMNS.length];
		int isrc=0; // source offset
		int idst=0; // target offset
		pDst[idst++]=pSrc[isrc++];
		pDst[idst++]=pSrc[isrc++];
		Timestamp t=(Timestamp)pSrc[isrc++];
		pDst[idst++]=MeasurementTab.dateFormat.format(t.getTime());
		pDst[idst++]=pSrc[isrc++];
		pDst[idst++]=pSrc[isrc++];
		pDst[idst++]=pSrc[isrc++];
		// mapped to display names, raw value if unmapped
		String s=String.valueOf(pSrc[isrc++]);
		String name=(String)userTypeNames.get(s);
		pDst[idst++]=(name!=null)?name:s;
		s=String.valueOf(pSrc[isrc++]);
		name=(String)accessLevelNames.get(s);
		pDst[idst++]=(name!=null)?name:s;
		pDst[idst++]=pSrc[isrc++];
		pDst[idst++]=pSrc[isrc++];
		pDst[idst++]=pSrc[isrc++];
		pDst[idst++]=pSrc[isrc++];
		pDst[idst++]=pSrc[isrc++];
		return pDst;
	}

}

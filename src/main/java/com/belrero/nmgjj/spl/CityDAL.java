package com.belrero.nmgjj.spl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.model.CityMDL;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the city database that MainActivity copies from assets (Constants.DB_PATH + Constants.DB_CITY_NAME).
 * Table city(code, name, pcode): provinces have pcode "0", cities the code of their province, and the
 * districts/banners/counties of Inner Mongolia the code of their city.
 */
public class CityDAL {
    private static final String PROVINCE_PCODE = "0";
    /**
     * The province code whose children SelectNmgCity lists.
     */
    private static final String NMG_CODE = "150000";//内蒙古自治区

    public CityDAL(Context context) {
    }

    public List<CityMDL> SelectProvince() {
        return SelectByPcode(PROVINCE_PCODE);
    }

    public List<CityMDL> SelectNmgCity() {
        return SelectByPcode(NMG_CODE);
    }

    /**
     * Runs the same query as SelectByPcode; pass the code of an Inner Mongolia city to get its
     * districts.
     */
    public List<CityMDL> SelectByPcodeInNmg(String pcode) {
        return SelectByPcode(pcode);
    }

    public List<CityMDL> SelectByPcode(String pcode) {
        List<CityMDL> list = new ArrayList<CityMDL>();
        // Opened read-only and closed on every call, so no handle is kept between calls;
        // openDatabase throws if the copied file does not exist yet.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Constants.DB_PATH + Constants.DB_CITY_NAME, null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            // Binding pcode keeps it out of the SQL text. An unknown pcode gives an empty list,
            // not null.
            Cursor cursor = db.rawQuery("SELECT code, name FROM city WHERE pcode = ? ORDER BY code",
                    new String[]{pcode});
            while (cursor.moveToNext()) {
                CityMDL mdl = new CityMDL();
                mdl.setCode(cursor.getString(0));
                mdl.setName(cursor.getString(1));
                list.add(mdl);
            }
            cursor.close();
        } finally {
            db.close();
        }
        return list;
    }
}

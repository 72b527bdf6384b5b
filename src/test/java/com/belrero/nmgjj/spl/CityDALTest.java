package com.belrero.nmgjj.spl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrero.nmgjj.model.CityMDL;
import com.belrero.nmgjj.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The shipped city database, copied the way MainActivity does on first start (Constants.DB_PATH is set by
 * NmgJJApplication), read the way the pickers read it.
 */
@RunWith(RobolectricTestRunner.class)
public class CityDALTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CityDAL dal;

    @Before
    public void copyDatabase() {
        assertFalse(FileUtil.databaseExists(context));
        assertTrue(FileUtil.copydatabase(context));
        assertTrue(FileUtil.databaseExists(context));
        dal = new CityDAL(context);
    }

    private static List<String> names(List<CityMDL> list) {
        List<String> names = new ArrayList<String>();
        for (CityMDL city : list) {
            names.add(city.getName());
        }
        return names;
    }

    private static String codeOf(List<CityMDL> list, String name) {
        for (CityMDL city : list) {
            if (city.getName().equals(name)) {
                return city.getCode();
            }
        }
        return null;
    }

    /** Address forms: every province, each with the cities its second picker shows (it takes the first). */
    @Test
    public void provincesAndTheirCities() {
        List<CityMDL> provinces = dal.SelectProvince();
        assertEquals(31, provinces.size());
        assertTrue(names(provinces).contains("内蒙古自治区"));
        for (CityMDL province : provinces) {
            assertFalse(province.getName(), dal.SelectByPcode(province.getCode()).isEmpty());
        }
        assertTrue(names(dal.SelectByPcode(codeOf(provinces, "河北省"))).contains("石家庄市"));
    }

    /** Registration: the 盟市 of 内蒙古自治区, found through the province list. */
    @Test
    public void registrationCitiesOfInnerMongolia() {
        String nmg = codeOf(dal.SelectProvince(), "内蒙古自治区");
        List<String> cities = names(dal.SelectByPcode(nmg));
        assertEquals(12, cities.size());
        assertEquals("呼和浩特市", cities.get(0));
        assertTrue(cities.contains("锡林郭勒盟"));
        assertTrue(cities.contains("阿拉善盟"));
    }

    /** Home screen: city dialog, then the districts/banners/counties of the city picked. */
    @Test
    public void homeCityAndDistrictPicker() {
        List<CityMDL> cities = dal.SelectNmgCity();
        assertEquals(names(dal.SelectByPcode(codeOf(dal.SelectProvince(), "内蒙古自治区"))), names(cities));
        int districts = 0;
        for (CityMDL city : cities) {
            List<CityMDL> areas = dal.SelectByPcodeInNmg(city.getCode());
            assertFalse(city.getName(), areas.isEmpty());
            districts += areas.size();
        }
        assertEquals(103, districts);
        List<String> hohhot = names(dal.SelectByPcodeInNmg(codeOf(cities, "呼和浩特市")));
        assertEquals("新城区", hohhot.get(0));
        assertTrue(hohhot.contains("土默特左旗"));
        assertTrue(names(dal.SelectByPcodeInNmg(codeOf(cities, "阿拉善盟"))).contains("额济纳旗"));
    }
}

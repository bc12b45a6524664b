/*
 * Parses a selective log image and checks that DiveDataHelper.populateDive copies its header and
 * details into a Dive. It also checks the per-cell slope and origin fitted for each enabled cell
 * and the stored ppO2/millivolt pairs. Cell 2 is disabled by the details block, so it gets no fit.
 */
package com.valdabex.ccrcellsstatus.common.support;

import static com.valdabex.ccrcellsstatus.LogImages.*;
import static org.junit.Assert.*;

import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.divelog2.DiveLog;
import com.valdabex.ccrcellsstatus.divelog2.DiveLogParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiveDataHelperTest {

    @Test
    public void populateDiveFitsEachEnabledCellAndPairsPpo2WithMillivolts() {
        byte[] image = selective(7, 1_600_000_000);
        // The details block of the image is replaced so that only cells 1 and 3 are enabled.
        put(image, 128 + 32 * 3, details(7, 3600, 30, 37, 12, 0x05)); // cells 1 and 3 only
        DiveLog log = DiveLogParser.parseDiveLogs(image, 1).get(0);

        Dive dive = new Dive();
        DiveDataHelper.populateDive(dive, log, "Petrel[1234]", true);

        assertEquals("Petrel[1234]", dive.computer);
        assertEquals(7, dive.number);
        // The header time of 1_600_000_000 seconds becomes 1_600_000_000_000 ms.
        assertEquals(1_600_000_000_000L, dive.date.getTime());
        assertEquals(0x43, dive.versionFw);
        assertEquals(1, dive.selectiveImport);
        assertEquals(3600, dive.diveTime);
        assertEquals(30, dive.depth);
        assertEquals(12, dive.cns);
        assertEquals(3.7, dive.lastIntBatt, 1e-9);
        assertEquals(18, dive.temp);
        assertTrue(dive.cell1Status);
        assertFalse(dive.cell2Status);
        assertTrue(dive.cell3Status);
        // the fit goes through the origin: a cell gives no millivolts without oxygen
        assertEquals(50, dive.slopeCell1, 1e-6);
        assertEquals(0, dive.originCell1, 1e-6);
        assertEquals(50, dive.slopeCell3, 1e-6);
        // A disabled cell gets NaN rather than a fitted 0.
        assertTrue(Double.isNaN(dive.slopeCell2));
        // the gas switch sample at ppO2 1.0 is left out
        assertEquals("(0.800000,40.000000,0.000000,40.000000):(1.200000,60.000000,0.000000,60.000000)",
                dive.pairPpo2Mv);
        // The dive keeps the parsed log object itself as its profile.
        assertSame(log, dive.profile);
    }
}

/*
 * Stores dives through DiveDatasource in Robolectric's SQLite and reads them back by id, by number
 * and computer, and in lists and counts per computer. It also finds rows missing their log data or
 * their computer and deletes them. Each test opens a fresh datasource and closes it afterwards.
 */
package com.valdabex.ccrcellsstatus.common.database;

import static org.junit.Assert.*;

import com.valdabex.ccrcellsstatus.TestDives;
import com.valdabex.ccrcellsstatus.common.model.Dive;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiveDatasourceTest {

    private DiveDatasource datasource;

    @Before
    public void open() {
        datasource = new DiveDatasource(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        datasource.close();
    }

    @Test
    public void storedDivesReadBackByIdNumberAndComputer() {
        long first = datasource.insertDive(TestDives.dive(3, "A[1]"));
        datasource.insertDive(TestDives.dive(5, "A[1]"));
        datasource.insertDive(TestDives.dive(2, "B[2]"));
        // An empty Dive is not stored and gives -1 instead of a row id.
        assertEquals(-1, datasource.insertDive(new Dive()));

        Dive read = datasource.getDiveById(first);
        assertEquals(3, read.number);
        assertEquals("A[1]", read.computer);
        assertEquals(50, read.slopeCell1, 1e-4);
        assertEquals(3, (int) read.profile.header.diveNumber);
        // The date is compared with a freshly built dive 3, so TestDives gives the same date for
        // the same number.
        assertEquals(read.date, TestDives.dive(3, "A[1]").date);

        assertEquals(first, datasource.getDiveByNumber(3, "A[1]").id);
        // A number is only found together with its computer: dive 3 exists only for A[1].
        assertNull(datasource.getDiveByNumber(3, "B[2]"));
        assertEquals(new HashSet<>(Arrays.asList("A[1]", "B[2]")), new HashSet<>(datasource.getComputers()));
        assertEquals(5, datasource.getMaxDiveNumber("A[1]"));
        assertEquals(2, datasource.getDiveCount("A[1]"));
        // With a null computer, the maximum dive number is 0.
        assertEquals(0, datasource.getMaxDiveNumber(null));
        assertEquals(2, datasource.getDiveIdsByComputer("A[1]").size());
        assertEquals(3, datasource.getDives(false, null).size());
        // With true, the first dive returned is number 5, the highest of A[1].
        assertEquals(5, datasource.getDives(true, "A[1]").get(0).number);
    }

    @Test
    public void incompleteDivesAreFoundAndDeleted() {
        datasource.insertDive(TestDives.dive(1, "A[1]"));
        datasource.insertDive(TestDives.dive(2, null));
        // A raw row with only a number and a computer is a dive without data.
        datasource.db.execSQL("INSERT INTO dives (number, computer) VALUES (9, 'A[1]')");

        assertEquals(9, datasource.getDivesWithoutData().get(0).number);
        Dive orphan = datasource.getDivesWithoutComputer().get(0);
        assertEquals(2, orphan.number);

        // deleteDives returns how many rows it removed. Dives 1 and 9 stay.
        assertEquals(1, datasource.deleteDives(Collections.singletonList(orphan)));
        assertTrue(datasource.getDivesWithoutComputer().isEmpty());
        assertEquals(2, datasource.getDives(false, null).size());
    }
}

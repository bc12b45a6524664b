package com.valdabex.ccrcellsstatus;

import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.common.model.DiveRecord;
import com.valdabex.ccrcellsstatus.common.support.DiveDataHelper;
import com.valdabex.ccrcellsstatus.divelog2.DiveLogParser;

/** Dives made as the app makes them: a selective log parsed and populated. */
public final class TestDives {

    public static Dive dive(int number, String computer) {
        Dive dive = new Dive();
        DiveDataHelper.populateDive(dive,
                DiveLogParser.parseDiveLogs(LogImages.selective(number, 1_600_000_000 + number), 1).get(0),
                computer, true);
        return dive;
    }

    /** A cell at a position, named as the app names it, installed on a dive with a slope. */
    public static DiveRecord cell(int position, String computer, int installDive, double slope) {
        DiveRecord cell = new DiveRecord();
        cell.position = position;
        cell.computer = computer;
        cell.name = "Cell " + position;
        cell.installDiveNumber = installDive;
        cell.slope = slope;
        return cell;
    }
}

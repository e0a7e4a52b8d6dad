/*
 * Works out where a timeline list should show its today, yesterday and earlier headings.
 * computeHeadings finds the first item on today, the first on the day 24 hours before, and the
 * first on or before the day 48 hours before, each through findItemIndex. findItemIndex parses
 * item dates and compares calendar days with isSameDay. Each heading position is then shifted by
 * the number of headings placed above it, so the indices count the headings as list rows.
 */
package com.prirera.interact.timeline.extendedTimeline.helpers;

import com.prirera.interact.helpers.StringHelper;
import com.prirera.interact.models.TimelineItem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ListHelper {
    public ListHelper() {

    }

    public Headings computeHeadings(List<TimelineItem> items, Date today) {
        Headings headings = new Headings();

        Calendar calendar = Calendar.getInstance();
        // The first date is today itself, and each later one is 24 hours before the previous.
        calendar.setTime(today);
        Date todayDate = calendar.getTime();
        calendar.add(Calendar.HOUR, -24);
        Date yesterdayDate = calendar.getTime();
        calendar.add(Calendar.HOUR, -24);
        Date twoDaysAgoDate = calendar.getTime();

        int todayIndex = findIndexOnDate(items, todayDate);
        int yesterdayIndex = findIndexOnDate(items, yesterdayDate);
        int earlierIndex = findItemIndex(items, twoDaysAgoDate, true);  // for this one, also accept items further in the past
        int offsets = 0;

        if (todayIndex >= 0 && todayIndex != yesterdayIndex && earlierIndex != todayIndex) {
            headings.todayIndex = todayIndex;
            offsets++;
        }

        if (yesterdayIndex >= 0 && yesterdayIndex != earlierIndex) {
            // Example: today at 0, yesterday at 3 and earlier at 5 give headings at 0, 4 and 7,
            // because one heading sits above yesterday's first item and two sit above the earlier
            // one.
            headings.yesterdayIndex = yesterdayIndex + offsets;
            offsets++;
        }

        if (earlierIndex >= 0) {
            headings.earlierIndex = earlierIndex + offsets;
        }


        return headings;
    }

    /**
     * Matches only items on the same calendar day as date, never earlier ones.
     */
    public int findIndexOnDate(List items, Date date) {
        return findItemIndex(items, date, false);
    }

    /**
     * Returns the index of the first TimelineItem whose date falls on the same day as date or,
     * when inclusive, is strictly before it. Entries that are not TimelineItem and null date
     * strings are skipped, and -1 means no match.
     */
    public int findItemIndex(List items, Date date, boolean inclusive) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof TimelineItem) {
                String string = ((TimelineItem) item).dateTimeOccurred;
                if (string != null) {
                    Date itemDate = StringHelper.parseUtcDate(string);

                    if (isSameDay(itemDate, date)) {
                        return i;
                    } else if (itemDate.getTime() < date.getTime() && inclusive && itemDate.getTime() != 0) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Compares year, month and day in the default time zone of Calendar.getInstance, so the time
     * of day is ignored.
     */
    public boolean isSameDay(Date item1, Date item2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(item1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(item2);

        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Each index stays -1 when its heading is not shown.
     */
    public class Headings {
        public int todayIndex = -1;
        public int yesterdayIndex = -1;
        public int earlierIndex = -1;

        Headings() {}
    }
}

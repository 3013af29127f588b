/*
 * Supplies a comparator that orders yyyy-MM-dd strings by their parsed value, largest first. It is
 * reached through a lazily created shared instance, because DateComparator is an inner class and
 * needs an enclosing object.
 */
package com.quarinor.phicloud.util;

import java.util.Comparator;

public class DateSorter {
    private static DateSorter sharedInstance = null;

    private DateSorter() {
        super();
    }

    public static DateSorter getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new DateSorter();
        }
        return sharedInstance;
    }

    public DateComparator createComparator() {
        return new DateComparator();
    }

    public class DateComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            int result = 0;
            try {
                String fileName1 = (String) a;
                String fileName2 = (String) b;

                // The larger parsed value sorts first: time1 200 and time2 100 give -1, putting
                // the first element ahead, and equal values give 0.
                long time1 = DateUtils.parseDate(fileName1, "yyyy-MM-dd");
                long time2 = DateUtils.parseDate(fileName2, "yyyy-MM-dd");
                if (time1 != time2) {
                    if (time1 > time2) {
                        result = -1;
                    } else if (time1 < time2) {
                        result = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = 1;
            }
            return result;
        }

    }
}

/*
 * Tracks how long the current session has run in a static map from start timestamp to elapsed
 * milliseconds, shared by all instances. The constructor sets the start time only while the map is
 * still null. a() stores the current entry and calls m() when an older key is present or the
 * interval test passes. m() then passes each entry to a("ARSTAMT", ...) and empties the map.
 */
package com.mob.commons.report;

import com.mob.commons.j_2;
import com.mob.commons.w_2;
import com.mob.tools.MobLog;

import java.util.HashMap;
import java.util.Map;

public class a_2 extends b_2 {
    private volatile static long c;
    private volatile static HashMap<Long, Long> d;

    public a_2() {
        super(j_2.a("002ZbdTb"), 0l, j_2.a("005Zbd=b%ddbdGc"), 900l);
        c();
        if(d == null) {
            c = System.currentTimeMillis();
            d = w_2.a().f();
        }
    }

    @Override
    protected void a() {
        if(d == null) {
            d = new HashMap<Long, Long>();
        }

        // records left over from earlier sessions are uploaded first
        for(Map.Entry<Long, Long> entry : d.entrySet()) {
            if(entry != null) {
                // The Long key is unboxed, so this compares by value; any key that differs from
                // the current start time triggers one send of all entries.
                if(entry.getKey() != c) {
                    m();
                    break;
                }
            }
        }

        long prepare = System.currentTimeMillis() - c;
        d.put(c, prepare);
        w_2.a().a(d);
        long lastReportTime = w_2.a().b(w_2.j, 0l);
        // k() is in seconds; for example, 900 gives 900000 ms.
        long interval = k() * 1000l;
        // Sends only when this session has lasted at least one interval and more than one interval
        // has passed since the stored last send time.
        if(prepare >= interval) {
            if((System.currentTimeMillis() - lastReportTime) > interval) {
                m();
            }
        }
    }

    private void m() {
        try{
            for(Map.Entry<Long, Long> entry : d.entrySet()) {
                if(entry != null) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put(j_2.a("0082cbbdbabibe!a-ch5b"), entry.getKey());
                    hashMap.put(j_2.a("008f3babfbd8b.bccabi"), entry.getValue());
                    a("ARSTAMT", hashMap);
                }
            }
            w_2.a().a(w_2.j, System.currentTimeMillis());
            if(d != null) {
                d.clear();
            }
            w_2.a().a((HashMap<Long, Long>)null);
        }catch (Throwable t) {
            MobLog.getInstance().w(t);
        }
    }

    @Override
    protected void b() {
        a(a(d(), 0l));
    }

}

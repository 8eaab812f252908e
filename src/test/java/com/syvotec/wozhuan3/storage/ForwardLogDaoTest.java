package com.syvotec.wozhuan3.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvotec.wozhuan3.domain.SMSForwardLog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForwardLogDaoTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static SMSForwardLog log(String msg, long time) {
        SMSForwardLog log = new SMSForwardLog();
        log.setFrom("10086");
        log.setTo("13800000000");
        log.setMsg(msg);
        log.setTime(time);
        log.setSentResult("ok");
        log.setExt1("false");
        return log;
    }

    @Test
    public void logsAreKeptAndDeletedByAge() {
        Context ctx = RuntimeEnvironment.getApplication();
        ForwardLogDao dao = ForwardLogDao.getInstance(ctx);
        long now = System.currentTimeMillis();
        assertTrue(dao.insertLog(ctx, log("old", now - 10 * DAY)) > 0);
        assertTrue(dao.insertLog(ctx, log("recent", now - 60 * 60 * 1000)) > 0);

        assertEquals(2, dao.countLogs(ctx));
        List<SMSForwardLog> all = dao.getAllLogs(ctx);
        assertEquals("recent", all.get(0).getMsg());
        assertEquals("old", all.get(1).getMsg());
        assertEquals("13800000000", all.get(1).getTo());
        assertEquals("ok", all.get(1).getMsgSentResult());
        assertEquals(1, dao.getLogsLast24Hours(ctx).size());

        assertTrue(dao.deleteOlderThanDays(ctx, 7));
        assertEquals(1, dao.countLogs(ctx));
        assertEquals("recent", dao.getAllLogs(ctx).get(0).getMsg());
    }
}

/*
 * These tests save accounts through AccountDao and then read them back. Saving the same user id
 * twice leaves a single row with the newer nickname, and removing an account deletes only that
 * user's row.
 */
package com.cn.melritia.account;

import static org.junit.Assert.assertEquals;

import com.cn.melritia.entity.SwitchAccountVo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.cn.melritia.AppTestSupport;

/** Saved accounts: one row per user id, updated in place, removable. */
@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

    /**
     * The accounts differ only in id and nickname, and fromType is fixed at 1.
     */
    private static SwitchAccountVo account(String uid, String nick) {
        SwitchAccountVo vo = new SwitchAccountVo();
        vo.setUserId(uid);
        vo.setNickName(nick);
        vo.setFromType(1);
        return vo;
    }

    @Test
    public void saveUpdatesSameUserAndRemoveDeletes() throws Exception {
        // AppTestSupport.app() clears the DatabaseHelper singleton, so each test opens the
        // database again from its own Application.
        AccountDao dao = new AccountDao(AppTestSupport.app());
        dao.saveAccount(account("1001", "first"));
        dao.saveAccount(account("1002", "other"));
        // This second save of 1001 must replace the first one, which leaves 2 rows. The test
        // expects the updated row at index 0.
        dao.saveAccount(account("1001", "renamed"));
        List<SwitchAccountVo> accounts = dao.loadAccounts();
        assertEquals(2, accounts.size());
        assertEquals("renamed", accounts.get(0).getNickName());

        dao.removeAccount("1001");
        accounts = dao.loadAccounts();
        assertEquals(1, accounts.size());
        assertEquals("1002", accounts.get(0).getUserId());
    }
}

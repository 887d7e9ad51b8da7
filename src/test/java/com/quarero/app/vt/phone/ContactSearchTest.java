/*
 * Checks ContactsManager.matchContact on one ContactsInfo built in memory, with no provider or
 * screen involved. A name is expected to match its own characters, its pinyin initials, and the
 * pinyin of the given name written in mixed case. A prefix that stops inside an opened bracket
 * must match as well, and unrelated text must not.
 */
package com.quarero.app.vt.phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarero.app.vt.phone.bean.ContactsInfo;
import com.quarero.app.vt.phone.data.ContactsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

    @Test
    public void aContactIsFoundByHanziByInitialsAndByFullPinyin() {
        ContactsInfo contact = new ContactsInfo();
        // The name holds a space, so the initials query "zxm" and the pinyin query below must
        // match across it.
        contact.personName = "张 小明";
        assertTrue(ContactsManager.matchContact(contact, "小明"));
        assertTrue(ContactsManager.matchContact(contact, "zxm"));
        assertTrue(ContactsManager.matchContact(contact, "XiaoMing"));
        // A character and a pinyin syllable that appear nowhere in the name must both be rejected.
        assertFalse(ContactsManager.matchContact(contact, "李"));
        assertFalse(ContactsManager.matchContact(contact, "wang"));
    }

    @Test
    public void aNameWithABracketIsFoundWhileTheBracketIsTyped() {
        ContactsInfo contact = new ContactsInfo();
        contact.personName = "张三(公司)";
        // The query ends right after the opening bracket, before its closing half is typed.
        assertTrue(ContactsManager.matchContact(contact, "张三("));
    }
}

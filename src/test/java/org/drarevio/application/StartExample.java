package org.drarevio.application;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start example (README): runs the app from its launcher and prints each screen it reaches.
 * It does only the host's part: the permissions granted, a SIM serial, a network, a contact, the
 * activities the app asks for started, and the SMS with the one-time code read. Given -Dnumber=NNNNNNNNNN, it
 * types that number on Login and the code it was sent, and taps through the first-run
 * instructions. Not a test: surefire leaves it out unless named with -Dtest=StartExample.
 */
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        String number = System.getProperty("number");
        Phones.setSim(System.getProperty("sim", Phones.SIM));
        PhoneContacts.install(System.getProperty("contact", "Mum"), System.getProperty("contactNumber", "9876500009"));
        int seen = number == null ? 0 : Phones.inbox(number).length();
        Activity screen = open(BeginningActivity.class, new Intent());
        print(screen);
        for (int i = 0; i < 8 && !(screen instanceof MainActivity); i++) {
            Intent next = Phones.nextStarted(15000);
            if (next == null || next.getComponent() == null) {
                break;
            }
            screen = open(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            print(screen);
            if (number != null && screen instanceof Login) {
                ((TextView) screen.findViewById(R.id.number_Up)).setText(number);
                screen.findViewById(R.id.signUp).performClick();
            } else if (number != null && screen instanceof VerificationLogin) {
                ((TextView) screen.findViewById(R.id.code)).setText(Phones.readCode(number, seen));
                screen.findViewById(R.id.verify).performClick();
            } else if (screen instanceof InstructionActivity) {
                screen.findViewById(R.id.got_it).performClick();
            }
        }
        System.out.println("Reached: " + screen.getClass().getSimpleName());
    }

    static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

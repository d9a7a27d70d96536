/*
 * check accepts every string, so the chain of checks in checkVaga always passes: it prints the
 * welcome line and returns true.
 */
package br.com.garvitix.utils;

public class Dev {

    public boolean check(String s) {
        return true;
    }

    private void tomaUmCafezinho() {

    }

    /**
     * Runs the checks on the given instance rather than on this one.
     */
    public boolean checkVaga(Dev me) {

        if (me.check("Java")
                && me.check("Hibernate")
                && me.check("SpringBoot")
                && me.check("PostgreSQL")
                && me.check("Git")
                && me.check("Docker")
                && (me.check("HTML 5 / JS")
                || me.check("Vaadin"))) {

            me.tomaUmCafezinho();

            System.out.println("Bem-vindo ao time!");
            return true;
        }

        System.err.println(" :( ");
        return false;
    }
}

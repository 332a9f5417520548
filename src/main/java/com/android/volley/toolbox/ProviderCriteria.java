/*
 * Keeps the criteria as a tree of groups and conditions and renders it anew on each read. The add
 * methods append to the innermost open group, and the start and end methods push and pop groups on
 * a stack. getWhereClause and getWhereParams walk the tree in the same order, so placeholders and
 * parameters line up. The set methods rewrite conditions and custom orders already in the tree in
 * place; only setSortOrder can add one. equals and hashCode compare the rendered text, not the
 * tree.
 */
package com.android.volley.toolbox;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Selection and sort order for a content provider query, built step by step. Conditions join with
 * AND; startOr()/endOr() and startSubCriteria()/endSubCriteria() open a parenthesized OR or AND
 * group. Values go out as selection parameters, except the members of an IN list, which are
 * written into the clause.
 * <p/>
 * An IN list and a custom sort order on the same column form a slot: addInList(col, 0) with
 * addCustomSortOrder(col) matches no row until setInList and setSortOrder fill it with the ids
 * a response brought, and then orders the rows as the ids came. A loader reads the clauses while
 * a response fills the slot, so both sides hold the criteria's lock.
 */
public class ProviderCriteria {

    /**
     * A parenthesized run of items, each a Condition or a nested Group, joined by OR when or is
     * true and by AND otherwise.
     */
    private static class Group {
        final boolean or;
        final List<Object> items = new ArrayList<Object>();

        Group(boolean or) {
            this.or = or;
        }
    }

    private static class Condition {
        final String column;
        String operator;
        /**
         * Holds the single value of a comparison, or the members of an IN list, which may be
         * empty.
         */
        final List<Object> values = new ArrayList<Object>();

        Condition(String column, String operator, Object... values) {
            this.column = column;
            this.operator = operator;
            this.values.addAll(Arrays.asList(values));
        }
    }

    private static class Order {
        final String column;
        final boolean ascendant;
        /** Non-null for a custom order: the ids in the order their rows are to come. */
        final List<Object> ids;

        Order(String column, boolean ascendant, List<Object> ids) {
            this.column = column;
            this.ascendant = ascendant;
            this.ids = ids;
        }
    }

    private static final String IN = "IN";

    private final Group root = new Group(false);
    /**
     * Stack of the groups still open. root stays at the bottom and is never popped, so the
     * innermost open group is always the last entry.
     */
    private final List<Group> open = new ArrayList<Group>();
    private final List<Order> orders = new ArrayList<Order>();

    public ProviderCriteria() {
        open.add(root);
    }

    private ProviderCriteria add(Condition condition) {
        open.get(open.size() - 1).items.add(condition);
        return this;
    }

    private ProviderCriteria start(boolean or) {
        Group group = new Group(or);
        open.get(open.size() - 1).items.add(group);
        open.add(group);
        return this;
    }

    private ProviderCriteria end() {
        // An end without a matching start does nothing rather than closing the root.
        if (open.size() > 1) {
            open.remove(open.size() - 1);
        }
        return this;
    }

    public ProviderCriteria addEq(String columnName, int value) {
        return add(new Condition(columnName, "=", value));
    }

    public ProviderCriteria addEq(String columnName, long value) {
        return add(new Condition(columnName, "=", value));
    }

    public ProviderCriteria addEq(String columnName, String value) {
        return add(new Condition(columnName, "=", value));
    }

    public ProviderCriteria addEq(String columnName, boolean value) {
        // Booleans are stored as 1 or 0 and go out as the parameter "1" or "0".
        return add(new Condition(columnName, "=", value ? 1 : 0));
    }

    public ProviderCriteria addNe(String columnName, int value) {
        return add(new Condition(columnName, "<>", value));
    }

    public ProviderCriteria addNe(String columnName, String value) {
        return add(new Condition(columnName, "<>", value));
    }

    public ProviderCriteria addLike(String columnName, String value) {
        return add(new Condition(columnName, "LIKE", value));
    }

    public ProviderCriteria addLt(String columnName, long value, boolean orEqual) {
        return add(new Condition(columnName, orEqual ? "<=" : "<", value));
    }

    public ProviderCriteria addGt(String columnName, long value, boolean orEqual) {
        return add(new Condition(columnName, orEqual ? ">=" : ">", value));
    }

    public <T> ProviderCriteria addInList(String columnName, List<T> objectList) {
        return add(new Condition(columnName, IN, objectList.toArray()));
    }

    public <T> ProviderCriteria addInList(String columnName, T... objectList) {
        return add(new Condition(columnName, IN, (Object[]) objectList));
    }

    public ProviderCriteria startSubCriteria() {
        return start(false);
    }

    public ProviderCriteria endSubCriteria() {
        return end();
    }

    public ProviderCriteria startOr() {
        return start(true);
    }

    public ProviderCriteria endOr() {
        return end();
    }

    public ProviderCriteria addSortOrder(String columnName, boolean isAscendant) {
        orders.add(new Order(columnName, isAscendant, null));
        return this;
    }

    public ProviderCriteria addCustomSortOrder(String columnName) {
        // Starts empty, so it adds nothing to the order clause until setSortOrder gives it ids.
        orders.add(new Order(columnName, true, new ArrayList<Object>()));
        return this;
    }

    /**
     * Fills the IN lists on the column with the entities' ids, after the ids already there when
     * appending, in their place otherwise.
     */
    public synchronized ProviderCriteria setInList(String columnName, List<IDatabaseEntity> objectList, boolean append) {
        return setInList(columnName, append, ids(objectList));
    }

    public synchronized <T> ProviderCriteria setInList(String columnName, boolean append, T... objects) {
        // Every IN condition on the column is changed, at any depth. Example: after addInList(col,
        // 0), setInList(col, false, 5, 7) clears the 0 and renders col IN (5,7); with append true
        // it renders col IN (0,5,7).
        for (Condition condition : conditions(root, columnName, IN)) {
            if (!append) {
                condition.values.clear();
            }
            condition.values.addAll(Arrays.asList(objects));
        }
        return this;
    }

    /**
     * Fills the custom sort order on the column with the entities' ids, in their order; adds that
     * order when there is none.
     */
    public synchronized ProviderCriteria setSortOrder(String columnName, List<IDatabaseEntity> objectList, boolean append) {
        Order custom = null;
        // There is no break, so when the column has several custom orders the last one is filled.
        for (Order order : orders) {
            if (order.ids != null && order.column.equals(columnName)) {
                custom = order;
            }
        }
        // A new order goes after all orders already added, so it only settles the ties they leave.
        if (custom == null) {
            addCustomSortOrder(columnName);
            custom = orders.get(orders.size() - 1);
        }
        if (!append) {
            custom.ids.clear();
        }
        // getOrderClause casts each id to Number, so getId must return a number.
        custom.ids.addAll(Arrays.asList(ids(objectList)));
        return this;
    }

    public ProviderCriteria setLt(String columnName, long value, boolean orEqual) {
        return setBound(columnName, "<", value, orEqual);
    }

    public ProviderCriteria setGt(String columnName, long value, boolean orEqual) {
        return setBound(columnName, ">", value, orEqual);
    }

    /** Changes the bound of the existing conditions of that direction on the column; adds none. */
    private synchronized ProviderCriteria setBound(String columnName, String direction, long value, boolean orEqual) {
        // Operators are matched exactly, so the strict and the or-equal forms are looked up
        // separately. Example: after addLt(col, 10, false), setLt(col, 20, true) turns col < ?
        // with "10" into col <= ? with "20".
        List<Condition> bounds = conditions(root, columnName, direction);
        bounds.addAll(conditions(root, columnName, direction + "="));
        for (Condition condition : bounds) {
            condition.operator = orEqual ? direction + "=" : direction;
            // A comparison has exactly one value, at index 0.
            condition.values.set(0, value);
        }
        return this;
    }

    private static Object[] ids(List<IDatabaseEntity> objectList) {
        Object[] ids = new Object[objectList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = objectList.get(i).getId();
        }
        return ids;
    }

    private static List<Condition> conditions(Group group, String columnName, String operator) {
        List<Condition> found = new ArrayList<Condition>();
        // Depth first, in insertion order, so matches come in the order they would render.
        for (Object item : group.items) {
            if (item instanceof Group) {
                found.addAll(conditions((Group) item, columnName, operator));
            } else {
                Condition condition = (Condition) item;
                if (condition.column.equals(columnName) && condition.operator.equals(operator)) {
                    found.add(condition);
                }
            }
        }
        return found;
    }

    /** The selection, or null when there is no condition. */
    public synchronized String getWhereClause() {
        // Rendering with no list builds only the text and leaves the parameters out.
        String clause = render(root, null);
        return TextUtils.isEmpty(clause) ? null : clause;
    }

    /** The selection's parameters in order, or null when it has none. */
    public synchronized String[] getWhereParams() {
        List<String> params = new ArrayList<String>();
        // The clause text is built and dropped. Only the parameters are kept, collected in the
        // same walk order as the placeholders.
        render(root, params);
        return params.isEmpty() ? null : params.toArray(new String[params.size()]);
    }

    private static String render(Group group, List<String> params) {
        List<String> parts = new ArrayList<String>();
        for (Object item : group.items) {
            String part;
            if (item instanceof Group) {
                part = render((Group) item, params);
                // A group whose items all rendered empty is left out entirely rather than written
                // as ().
                if (part.length() > 0) {
                    part = "(" + part + ")";
                }
            } else {
                part = render((Condition) item, params);
            }
            // Empty parts are skipped so that no dangling AND or OR is joined in.
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return TextUtils.join(group.or ? " OR " : " AND ", parts);
    }

    private static String render(Condition condition, List<String> params) {
        if (!IN.equals(condition.operator)) {
            if (params != null) {
                params.add(String.valueOf(condition.values.get(0)));
            }
            return condition.column + " " + condition.operator + " ?";
        }
        List<String> members = new ArrayList<String>();
        for (Object value : condition.values) {
            // Numbers are written into the clause as whole numbers and take no parameter; other
            // values each get a placeholder. Example: values 3 and "a" render col IN (3,?) with
            // the parameter "a".
            if (value instanceof Number) {
                members.add(String.valueOf(((Number) value).longValue()));
            } else {
                members.add("?");
                if (params != null) {
                    params.add(String.valueOf(value));
                }
            }
        }
        return condition.column + " IN (" + TextUtils.join(",", members) + ")";
    }

    /** The sort order, or null when none is set. */
    public synchronized String getOrderClause() {
        List<String> parts = new ArrayList<String>();
        for (Order order : orders) {
            if (order.ids == null) {
                parts.add(order.column + (order.ascendant ? " ASC" : " DESC"));
            } else if (!order.ids.isEmpty()) {
                // Maps each row to the index of its id in the list. Example: ids 42 and 7 render
                // CASE col WHEN 42 THEN 0 WHEN 7 THEN 1 ELSE 2 END, so those rows come first in
                // that order and all others after them.
                StringBuilder custom = new StringBuilder("CASE ").append(order.column);
                for (int i = 0; i < order.ids.size(); i++) {
                    custom.append(" WHEN ").append(((Number) order.ids.get(i)).longValue()).append(" THEN ").append(i);
                }
                parts.add(custom.append(" ELSE ").append(order.ids.size()).append(" END").toString());
            }
        }
        return parts.isEmpty() ? null : TextUtils.join(", ", parts);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProviderCriteria)) {
            return false;
        }
        ProviderCriteria other = (ProviderCriteria) o;
        // Each side renders its clauses anew, so two criteria built by different calls are equal
        // when their output matches.
        return TextUtils.equals(getWhereClause(), other.getWhereClause())
                && Arrays.equals(getWhereParams(), other.getWhereParams())
                && TextUtils.equals(getOrderClause(), other.getOrderClause());
    }

    @Override
    public int hashCode() {
        // The parameters are wrapped in a list so that their contents, not the array's identity,
        // feed the hash. The hash changes whenever a set method changes the output.
        return Arrays.hashCode(new Object[]{getWhereClause(), getWhereParams() == null ? null : Arrays.asList(getWhereParams()), getOrderClause()});
    }
}

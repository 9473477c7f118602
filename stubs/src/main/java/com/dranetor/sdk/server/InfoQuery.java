// Stand-in (stubs/): the query language of the server stand-in, parsed and run over the stored
// objects. SELECT [TOP n] props|*|STATIC FROM table[, table] [WHERE cond] [ORDER BY p [ASC|DESC], ...]
// with = != <> < <= > >=, [NOT] IN, [NOT] LIKE (% and _, [x] for x itself), IS [NOT] NULL, AND, OR, NOT, parentheses,
// p = NULL, p != NULL, SI_ANCESTOR, the relation terms MEMBERS(...), CHILDREN(...) and Orphans(...), and
// IsAllowed(user, right).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.exception.SDKServerException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InfoQuery {

    /** A condition on one stored object. */
    interface Cond {
        boolean test(Server server, PropertyBag bag);
    }

    final Set tables = new HashSet();
    int top = -1;
    Cond where = null;
    final List orderBy = new ArrayList(); // of String[] {property, "ASC"|"DESC"}

    private final List tokens = new ArrayList();
    private int pos = 0;

    public InfoQuery(String text) throws SDKException {
        tokenize(text);
        expect("SELECT");
        if (accept("TOP"))
            top = Integer.parseInt(next());
        // the property list: the stand-in returns every property of each object
        while (!peekIs("FROM")) {
            if (pos >= tokens.size())
                throw error("FROM expected");
            pos++;
        }
        expect("FROM");
        do {
            tables.add(next().toUpperCase());
        } while (accept(","));
        if (accept("WHERE"))
            where = parseOr();
        if (accept("ORDER")) {
            expect("BY");
            do {
                String prop = next();
                String dir = "ASC";
                if (peekIs("DESC") || peekIs("ASC"))
                    dir = next().toUpperCase();
                orderBy.add(new String[] {prop, dir});
            } while (accept(","));
        }
        if (pos < tokens.size())
            throw error("unexpected " + tokens.get(pos));
    }

    /** The stored objects that match, in the asked order, at most TOP of them. */
    public List run(Server server, Iterator records) {
        List result = new ArrayList();
        while (records.hasNext()) {
            Server.Record rec = (Server.Record) records.next();
            if (tables.contains(rec.table) && (where == null || where.test(server, rec.bag)))
                result.add(rec.bag);
        }
        if (!orderBy.isEmpty())
            Collections.sort(result, new Comparator() {
                public int compare(Object a, Object b) {
                    for (Iterator it = orderBy.iterator(); it.hasNext();) {
                        String[] order = (String[]) it.next();
                        int c = compareValues(((PropertyBag) a).getValue(order[0]), ((PropertyBag) b).getValue(order[0]));
                        if (c != 0)
                            return "DESC".equals(order[1]) ? -c : c;
                    }
                    return 0;
                }
            });
        if (top >= 0 && result.size() > top)
            result = new ArrayList(result.subList(0, top));
        return result;
    }

    // ---- parsing

    private Cond parseOr() throws SDKException {
        Cond left = parseAnd();
        while (accept("OR")) {
            final Cond a = left, b = parseAnd();
            left = new Cond() {
                public boolean test(Server s, PropertyBag bag) {
                    return a.test(s, bag) || b.test(s, bag);
                }
            };
        }
        return left;
    }

    private Cond parseAnd() throws SDKException {
        Cond left = parseNot();
        while (accept("AND")) {
            final Cond a = left, b = parseNot();
            left = new Cond() {
                public boolean test(Server s, PropertyBag bag) {
                    return a.test(s, bag) && b.test(s, bag);
                }
            };
        }
        return left;
    }

    private Cond parseNot() throws SDKException {
        if (accept("NOT")) {
            final Cond c = parseNot();
            return new Cond() {
                public boolean test(Server s, PropertyBag bag) {
                    return !c.test(s, bag);
                }
            };
        }
        if (accept("(")) {
            Cond c = parseOr();
            expect(")");
            return c;
        }
        return parseTerm();
    }

    private Cond parseTerm() throws SDKException {
        String name = next();
        String upper = name.toUpperCase();
        if (accept("(")) {
            List args = new ArrayList();
            while (!accept(")")) {
                args.add(unquote(next()));
                accept(",");
            }
            return relation(upper, args);
        }
        final String prop = upper;
        if (accept("IS")) {
            final boolean not = accept("NOT");
            expect("NULL");
            return new Cond() {
                public boolean test(Server s, PropertyBag bag) {
                    return (bag.getValue(prop) == null) != not;
                }
            };
        }
        final boolean not = accept("NOT");
        if (accept("IN")) {
            expect("(");
            final List values = new ArrayList();
            while (!accept(")")) {
                values.add(literal(next()));
                accept(",");
            }
            return new Cond() {
                public boolean test(Server s, PropertyBag bag) {
                    Object value = value(bag, prop);
                    if (value == null)
                        return not;
                    boolean in = false;
                    for (Iterator it = values.iterator(); it.hasNext() && !in;)
                        in = compareValues(value, it.next()) == 0;
                    return in != not;
                }
            };
        }
        if (accept("LIKE")) {
            final String pattern = likeToRegex(String.valueOf(literal(next())));
            return new Cond() {
                public boolean test(Server s, PropertyBag bag) {
                    Object value = value(bag, prop);
                    return value != null && value.toString().toLowerCase().matches(pattern) != not;
                }
            };
        }
        if (not)
            throw error("IN or LIKE expected after NOT");
        final String op = next();
        final String token = next();
        if ("NULL".equalsIgnoreCase(token)) { // p = NULL, p != NULL: as IS [NOT] NULL
            final boolean isNull = "=".equals(op);
            return new Cond() {
                public boolean test(Server s, PropertyBag bag) {
                    return (value(bag, prop) == null) == isNull;
                }
            };
        }
        final Object literal = literal(token);
        if ("SI_ANCESTOR".equals(prop)) {
            final int ancestor = ((Number) toNumber(literal)).intValue();
            final boolean equal = "=".equals(op);
            return new Cond() {
                public boolean test(Server s, PropertyBag bag) {
                    return s.hasAncestor(bag, ancestor) == equal;
                }
            };
        }
        return new Cond() {
            public boolean test(Server s, PropertyBag bag) {
                Object value = value(bag, prop);
                if (value == null)
                    return "!=".equals(op) || "<>".equals(op);
                int c = compareValues(value, literal);
                if ("=".equals(op))
                    return c == 0;
                if ("!=".equals(op) || "<>".equals(op))
                    return c != 0;
                if ("<".equals(op))
                    return c < 0;
                if ("<=".equals(op))
                    return c <= 0;
                if (">".equals(op))
                    return c > 0;
                if (">=".equals(op))
                    return c >= 0;
                return false;
            }
        };
    }

    /**
     * MEMBERS("SI_NAME='relation'", "parent condition"), CHILDREN(...) and Orphans("SI_NAME='relation'"),
     * and IsAllowed(user id, right id): whether the user holds the right on the object.
     */
    private Cond relation(String function, List args) throws SDKException {
        if ("SELECTUSINGPROPERTY".equals(function))
            return usingProperty(args);
        if ("ISALLOWED".equals(function) && args.size() == 2) {
            final int user = Integer.parseInt((String) args.get(0)), right = Integer.parseInt((String) args.get(1));
            return new Cond() {
                public boolean test(Server s, PropertyBag bag) {
                    return s.hasRight(user, bag, right);
                }
            };
        }
        if (args.isEmpty())
            throw error(function + " needs a relation");
        final String relationName = relationName((String) args.get(0));
        if ("ORPHANS".equals(function)) {
            return new Cond() {
                public boolean test(Server s, PropertyBag bag) {
                    return !s.isRelationMember(relationName, bag, null);
                }
            };
        }
        if (!"MEMBERS".equals(function) && !"CHILDREN".equals(function))
            throw error("unknown function " + function);
        final Cond parent = args.size() > 1 ? new InfoQuery("SELECT * FROM X WHERE " + args.get(1)).where : null;
        return new Cond() {
            public boolean test(Server s, PropertyBag bag) {
                return s.isRelationMember(relationName, bag, parent);
            }
        };
    }

    /** selectUsingProperty(id, list, key): the objects whose key (e.g. SI_CUID) is among the values the object id lists in its list property. */
    private Cond usingProperty(List args) throws SDKException {
        if (args.size() != 3)
            throw error("selectUsingProperty needs an id, a list property and a property");
        final int id = Integer.parseInt((String) args.get(0));
        final String list = ((String) args.get(1)).toUpperCase();
        final String key = ((String) args.get(2)).toUpperCase();
        return new Cond() {
            public boolean test(Server s, PropertyBag bag) {
                PropertyBag owner = s.find(id);
                Object value = bag.getValue(key);
                for (Iterator it = BagList.items(owner == null ? null : owner.getPropertyBag(list)).iterator(); value != null && it.hasNext();)
                    if (compareValues(value, it.next()) == 0)
                        return true;
                return false;
            }
        };
    }

    private String relationName(String arg) throws SDKException {
        InfoQuery q = new InfoQuery("SELECT * FROM X WHERE " + arg);
        if (q.tokens.size() != 8 || !"SI_NAME".equalsIgnoreCase((String) q.tokens.get(5)))
            throw error("relation name expected: " + arg);
        return String.valueOf(q.literal((String) q.tokens.get(7)));
    }

    /** A property's value; a dotted name reads inside nested bags. */
    private static Object value(PropertyBag bag, String prop) {
        int dot = prop.indexOf('.');
        if (dot < 0)
            return bag.getValue(prop);
        PropertyBag inner = bag.getPropertyBag(prop.substring(0, dot));
        return inner == null ? null : value(inner, prop.substring(dot + 1));
    }

    static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number || b instanceof Number) {
            Object na = toNumber(a), nb = toNumber(b);
            if (na instanceof Number && nb instanceof Number)
                return Double.compare(((Number) na).doubleValue(), ((Number) nb).doubleValue());
        }
        if (a instanceof Boolean || b instanceof Boolean)
            return Boolean.valueOf(toBoolean(a)).compareTo(Boolean.valueOf(toBoolean(b)));
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a), db = toDate(b);
            if (da != null && db != null) {
                if (isDay(a) || isDay(b)) { // a day without a time compares with the date part
                    SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
                    return day.format(da).compareTo(day.format(db));
                }
                return da.compareTo(db);
            }
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }

    private static Object toNumber(Object v) {
        if (v instanceof Number)
            return v;
        if (v instanceof Boolean)
            return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
        try {
            return Double.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            return v;
        }
    }

    private static boolean toBoolean(Object v) {
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        if (v instanceof Number)
            return ((Number) v).intValue() != 0;
        return "true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim());
    }

    private static boolean isDay(Object v) {
        return v instanceof String && ((String) v).trim().matches("\\d{4}\\.\\d{2}\\.\\d{2}");
    }

    private static final String[] DATE_FORMATS = {"yyyy.MM.dd.HH.mm.ss", "yyyy.MM.dd.HH.mm", "yyyy.MM.dd"};

    /** A date, or a query date string such as '2026.12.17.10.30.00'. */
    static Date toDate(Object v) {
        if (v instanceof Date)
            return (Date) v;
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(DATE_FORMATS[i]);
                f.setLenient(false);
                return f.parse(v.toString().trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private Object literal(String token) {
        if (token.startsWith("'") || token.startsWith("\""))
            return unquote(token);
        if ("true".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token))
            return Boolean.valueOf(token);
        try {
            return Long.valueOf(token);
        } catch (NumberFormatException e) {
            return token;
        }
    }

    private static String unquote(String token) {
        if (token.length() >= 2 && (token.charAt(0) == '\'' || token.charAt(0) == '"')) {
            char q = token.charAt(0);
            return token.substring(1, token.length() - 1).replace("" + q + q, "" + q);
        }
        return token;
    }

    private static String likeToRegex(String pattern) {
        StringBuffer re = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = Character.toLowerCase(pattern.charAt(i));
            if (c == '[' && i + 2 < pattern.length() && pattern.charAt(i + 2) == ']') {
                re.append(java.util.regex.Pattern.quote(String.valueOf(Character.toLowerCase(pattern.charAt(i + 1)))));
                i += 2; // [x] is x itself
            } else if (c == '%')
                re.append(".*");
            else if (c == '_')
                re.append('.');
            else if ("\\^$.|?*+()[]{}".indexOf(c) >= 0)
                re.append('\\').append(c);
            else
                re.append(c);
        }
        return re.toString();
    }

    // ---- tokens

    private void tokenize(String text) throws SDKException {
        int i = 0, n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                int j = i + 1;
                while (true) {
                    if (j >= n)
                        throw error("unclosed string");
                    if (text.charAt(j) == c) {
                        if (j + 1 < n && text.charAt(j + 1) == c) {
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                tokens.add(text.substring(i, j + 1));
                i = j + 1;
            } else if ("(),".indexOf(c) >= 0) {
                tokens.add(String.valueOf(c));
                i++;
            } else if ("=!<>".indexOf(c) >= 0) {
                int j = i + 1;
                if (j < n && "=>".indexOf(text.charAt(j)) >= 0)
                    j++;
                tokens.add(text.substring(i, j));
                i = j;
            } else {
                int j = i;
                while (j < n && !Character.isWhitespace(text.charAt(j)) && "(),'\"=!<>".indexOf(text.charAt(j)) < 0)
                    j++;
                tokens.add(text.substring(i, j));
                i = j;
            }
        }
    }

    private boolean peekIs(String word) {
        return pos < tokens.size() && word.equalsIgnoreCase((String) tokens.get(pos));
    }

    private boolean accept(String word) {
        if (peekIs(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws SDKException {
        if (!accept(word))
            throw error(word + " expected");
    }

    private String next() throws SDKException {
        if (pos >= tokens.size())
            throw error("unexpected end");
        return (String) tokens.get(pos++);
    }

    private SDKException error(String what) {
        return new SDKServerException(2, "Invalid query: " + what + " in " + tokens);
    }
}

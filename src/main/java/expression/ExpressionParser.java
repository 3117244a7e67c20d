/*
 * Recursive-descent parser that turns a textual condition into an Expression tree. parse resets a
 * hand-written lexer over the string; nextToken reads characters one by one and folds identifiers
 * into keyword tokens or ID, while pushBack and accept give one token of lookahead. Precedence
 * runs from parseOr, handling or and a trailing ?: conditional, through parseAnd and
 * parseComparison down to parseUnary, which handles !, parentheses, @global:name, %property,
 * $variable, keywords and bare identifiers. Syntax errors are thrown as IllegalArgumentException
 * carrying the read position. Lexer state lives in fields, so one instance parses one string at a
 * time.
 */
package expression;

import java.util.HashMap;
import java.util.Map;

public final class ExpressionParser {

    private int pushedBackToken = -1; // -1 means no token reserved...
    private String tokenText;         // the possible string value of an <id>
    private String input;
    private int position;     // position to read from the input char buffer.
    private int length;       // the length of the input char buffer.


    /**
     * Returns null for null or blank input; otherwise the whole input must form one expression,
     * e.g. "a b" parses a, pushes back the ID b through every level, and fails at expect(EOI) with
     * "Expected <eoi> instead of <id>".
     */
    public Expression parse(String _input) {
        if (_input == null) {
            return (null);
        }

        // reset lexer
        this.position = 0;
        this.input = _input;
        this.length = _input.length();
        this.pushedBackToken = -1;
        this.tokenText = null;

        // process empty expressions
        if (accept(ExpressionParser.EOI)) {
            return (null);
        }

        Expression expr = parseOr();
        expect(ExpressionParser.EOI);

        return (expr);
    }


    private Expression parseOr() {
        /*
         * expr = andExpr expr1 expr1 = LOR andExpr expr1 | / * empty * /
         */
        Expression condition;
        Expression ifTrue;
        Expression ifFalse;

        condition = parseAnd();

        while (accept(ExpressionParser.OR)) {
            condition = new OrExpression(condition, parseAnd());
        }

        // The ?: is checked after the or chain, so it binds looser than or; both branches recurse
        // into parseOr, so a?b:c?d:e nests to the right as a?b:(c?d:e).
        if (accept('?')) {
            ifTrue = parseOr();
            expect(':');
            ifFalse = parseOr();
            condition = new Conditional(condition, ifTrue, ifFalse);
        }

        return (condition);
    }


    private Expression parseAnd() {
        /* andExpr = equalityExpr expr2 expr2 = AND equalityExpr expr2 | empty */
        Expression expr;
        Expression right;

        expr = parseComparison();

        // Left-associative: a and b and c builds ((a and b) and c).
        while (accept(ExpressionParser.AND)) {
            right = parseComparison();
            expr = new AndExpression(expr, right);
        }

        return (expr);
    }


    private Expression parseComparison() {
        /*
         * equalityExpr = unaryExpr expr3 expr3 = EQUALS unaryExpr expr3 | NEQUALS unaryExpr expr3 | GE unaryExpr expr3 | GT
         * unaryExpr expr3 | LE unaryExpr expr3 | LT unaryExpr expr3 | empty
         */

        Expression expr = parseUnary();
        boolean exit = false;
        int op;

        // Equality and ordering share one level and chain left to right, so a == b lt c becomes
        // ((a == b) lt c); any other token is pushed back for the caller.
        while (!exit) {
            switch (op = nextToken()) {
            default :
                pushBack(op);
                exit = true;

                continue;
            case ExpressionParser.EQ :
                expr = new Equality(expr, parseUnary(), true);

                continue;
            case ExpressionParser.NE :
                expr = new Equality(expr, parseUnary(), false);

                continue;
            case ExpressionParser.GE :
            case ExpressionParser.GT :
            case ExpressionParser.LE :
            case ExpressionParser.LT :
                // Only the four ordering tokens reach the Comparison built below, because EQ and
                // NE have already continued the loop.
                break;
            }

            Expression right = parseUnary();
            int operator = 0;

            // Turns the lexer token into an Operator code; the switch above lets only these four
            // tokens get here.
            switch (op) {
            case ExpressionParser.GE :
                operator = Operator.GE;

                break;
            case ExpressionParser.GT :
                operator = Operator.GT;

                break;
            case ExpressionParser.LT :
                operator = Operator.LT;

                break;
            case ExpressionParser.LE :
                operator = Operator.LE;

                break;
            }

            expr = new Comparison(expr, right, operator);
        }

        return (expr);
    }


    private Expression parseUnary() { // parse unary: unary = primary | '!' unary
        // The ! recurses into parseUnary, so !!a nests twice and ! binds tighter than every binary
        // operator.
        if (accept('!')) {
            return (new NotExpression(parseUnary()));
        }

        int token;
        Expression operand;

        switch (token = nextToken()) {
        case '@' :
            // Only @global:name is accepted after @; GlobalRef takes the name from tokenText,
            // which the ID read just set.
            switch (token = nextToken()) {
            case ExpressionParser.GLOBAL :
                expect(':');
                expect(ExpressionParser.ID);

                return (new GlobalRef(this.tokenText));

            default :
                throw (syntaxError("Sintax error: invalid token " + tokenName(token)));
            }

        case '(' :

            Expression expr = parseOr();
            expect(')');

            return (expr);

        case '%' :
            expect(ExpressionParser.ID);

            return (new PropertyRef(this.tokenText));

        case '$' :
            expect(ExpressionParser.ID);

            return (new VariableRef(this.tokenText));

        default :
            // The int token is boxed to match the Integer keys; null, true and false return the
            // shared constants, any other identifier becomes a string Constant, so 12.5 yields
            // Constant("12.5"), and a keyword such as global used alone is a syntax error.
            if ((operand = (Expression) ExpressionParser.KEYWORD_VALUES.get(token)) != null) {
                return (operand);
            } else if (token == ExpressionParser.ID) {
                operand = new Constant(this.tokenText);
            } else {
                throw (syntaxError("Sintax error: invalid token " + tokenName(token)));
            }

            return (operand);
        }
    }


    private int nextToken() {
        int token;
        char ch;
        StringBuilder text;

        // A pushed-back token is returned without reading input; tokenText still holds the text of
        // the last identifier lexed.
        if (this.pushedBackToken != -1) {
            token = this.pushedBackToken;
            this.pushedBackToken = -1;
        } else {

            // skip whitespace
            do {
                // Past the end readChar returns 0, which stops the whitespace skip and becomes
                // EOI.
                ch = readChar();
            } while ((ch != 0) && Character.isWhitespace(ch));

            switch (ch) {
            case 0 :
                token = ExpressionParser.EOI;

                break;
            case '!' :
                // A lone ! is returned as the character itself and used for negation; only !=
                // becomes NE.
                token = matchTwoCharOp(ch, '=', ExpressionParser.NE); // also used for 'not'

                break;
            case '=' :
                // Likewise a lone = comes back as '=' and, matching no rule, fails later as an
                // unexpected token.
                token = matchTwoCharOp(ch, '=', ExpressionParser.EQ);

                break;
            default :
                // Identifiers take letters, digits, '.', '_' and '-', so a-b and 1.5 each lex as
                // one token.
                if (isIdentifierChar(ch)) {
                    text = new StringBuilder();
                    text.append(ch);
                    ch = readChar();

                    while (isIdentifierChar(ch)) {
                        text.append(ch);
                        ch = readChar();
                    }

                    // The loop reads one character past the identifier, so it is unread; at end of
                    // input this steps position back from length + 1 to length.
                    unreadChar();
                    this.tokenText = text.toString();

                    Integer keyword;

                    // Keyword lookup is exact, so AND or True lex as plain identifiers.
                    if ((keyword = (Integer) ExpressionParser.KEYWORDS.get(this.tokenText)) != null) {
                        token = keyword;
                    } else {
                        token = ExpressionParser.ID;
                    }
                } else {
                    // Any other character, such as '(' or '%', is returned as its own character
                    // code.
                    token = ch;
                }

                break;
            }
        }

        return (token);
    }


    private int matchTwoCharOp(char first, char second, int twoCharToken) {
        // Past the end readChar yields 0, which never equals second, so a trailing ! or = is
        // unread and returned alone.
        if (readChar() == second) {
            return (twoCharToken);
        } else {
            unreadChar();

            return (first);
        }
    }


    private static boolean isIdentifierChar(char ch) {
        return ((ch != 0) && (Character.isLetterOrDigit(ch) || (ch == '.') || (ch == '_')) || (ch == '-'));
    }


    private int expect(int token) {
        int found;

        // Unlike accept, a mismatch throws at once and pushes nothing back.
        if ((found = nextToken()) != token) {
            throw (syntaxError("Expected " + tokenName(token) + " instead of " + tokenName(found)));
        }

        return (found);
    }


    private static String tokenName(int token) {
        switch (token) {
        case EOI :
            return ("<eoi>");

        case ID :
            return ("<id>");

        case EQ :
            return ("==");

        case NE :
            return ("!=");

        case LT :
            return ("lt");

        case AND :
            return ("and");

        case OR :
            return ("or");

        case NULL :
            return ("null");

        case TRUE :
            return ("true");

        case FALSE :
            return ("false");

        case GLOBAL :
            return ("global");

        case GE :
            return ("ge");

        case GT :
            return ("gt");

        case LE :
            return ("le");

        default :
            // Single-character tokens print as the character itself.
            return (String.valueOf((char)token));
        }
    }


    private boolean accept(int token) {
        int found;

        if ((found = nextToken()) != token) {
            // The unmatched token is held for the next nextToken call; pushing back again before
            // it is consumed throws IllegalStateException.
            pushBack(found);

            return (false);
        }

        return (true);
    }


    private void pushBack(int token) {
        if (pushedBackToken != -1) {
            throw (new IllegalStateException("There is already a reserved token"));
        }

        pushedBackToken = token;
    }


    private char readChar() {
        char ch;
        // Past the end the method returns 0 as an end marker but still advances position, which
        // unreadChar relies on to step back.
        ch = (position < length) ? this.input.charAt(position) : 0;
        position++;

        return (ch);
    }


    private void unreadChar() {
        if (--position < 0) {
            throw (new IllegalStateException("No input read"));
        }
    }


    private IllegalArgumentException syntaxError(String msg) {
        // Reports the lexer's read position when the error is raised, which can lie past the
        // offending token.
        return (new IllegalArgumentException("(" + this.position + ") " + msg));
    }


    // Lexer tokens definition.
    private static final int EOI = 256; // 0x100

    private static final int ID = 257;

    private static final int EQ = 260;

    private static final int NE = 261;

    private static final int AND = 258;

    private static final int OR = 259;

    private static final int NULL = 262;

    private static final int TRUE = 263;

    private static final int FALSE = 264;

    private static final int GLOBAL = 266;

    private static final int GE = 270;

    private static final int GT = 271;

    private static final int LE = 272;

    private static final int LT = 273;

    /** Map of keyword texts to their tokens. */
    private static final Map KEYWORDS;

    /** Map of tokens to the constant expressions they stand for. */
    private static final Map KEYWORD_VALUES;

    static {
        Map keywords = new HashMap();
        keywords.put("and", Integer.valueOf(AND));
        keywords.put("or", Integer.valueOf(OR));
        keywords.put("null", Integer.valueOf(NULL));
        keywords.put("true", Integer.valueOf(TRUE));
        keywords.put("false", Integer.valueOf(FALSE));
        keywords.put("global", Integer.valueOf(GLOBAL));

        keywords.put("ge", Integer.valueOf(GE));
        keywords.put("gt", Integer.valueOf(GT));
        keywords.put("le", Integer.valueOf(LE));
        keywords.put("lt", Integer.valueOf(LT));

        KEYWORDS = keywords;
    }

    static {
        Map keywordValues = new HashMap();
        // Only null, true and false have values; the other keywords are operators or the global
        // marker and have no Constant.
        keywordValues.put(Integer.valueOf(NULL), Constant.NULL);
        keywordValues.put(Integer.valueOf(TRUE), Constant.TRUE);
        keywordValues.put(Integer.valueOf(FALSE), Constant.FALSE);

        KEYWORD_VALUES = keywordValues;
    }

}

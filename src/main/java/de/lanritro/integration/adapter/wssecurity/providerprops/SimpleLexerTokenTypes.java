/*
 * Integer codes for the token kinds a simple lexer distinguishes: '=', '.', identifiers, quotes,
 * unquoted values, ESCAPE and whitespace, plus end-of-file and null-tree-lookahead markers.
 */
package de.lanritro.integration.adapter.wssecurity.providerprops;

/**
 * Simple lexer
 */
public interface SimpleLexerTokenTypes
{
    /** End-of-file marker */
    int EOF		                   = 1;
    /** Null tree lookahead */
    int NULL_TREE_LOOKAHEAD	       = 3;
    /** '=' */
    int EQ                         = 4;
    /** '.' */
    int SEP                        = 5;
    /** alphanumerical*/
    int ID                         = 6;
    /** '"' */
    int QUOT                       = 7;
    /** string without quotes */
    int VALUE                      = 8;
    /**
     * Every code here is distinct, and none uses 2.
     */
    int ESCAPE                     = 9;
    /** whitespace */
    int WS                         = 10;
}

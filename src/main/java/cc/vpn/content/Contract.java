/*
 * Empty class with no fields, methods or nested declarations.
 */
package cc.vpn.content;

public class Contract {

}

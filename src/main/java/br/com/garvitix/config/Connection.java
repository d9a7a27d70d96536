/*
 * Declares an empty class with no fields or methods.
 */
package br.com.garvitix.config;

public class Connection
{
}

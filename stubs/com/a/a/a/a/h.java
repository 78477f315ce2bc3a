// Plain stand-in for the in-app billing library's transaction details.
package com.a.a.a.a;

public class h {
}

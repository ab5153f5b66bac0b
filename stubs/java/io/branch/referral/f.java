// Stand-in for Branch's error type (name as the app uses it); this stand-in never reports one.
package io.branch.referral;

public class f {
}

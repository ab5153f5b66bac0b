// Stand-in for Branch's error type; this stand-in never reports one.
package io.branch.referral;

public class BranchError {
}

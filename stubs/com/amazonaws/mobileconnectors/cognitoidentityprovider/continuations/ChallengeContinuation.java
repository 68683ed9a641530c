// Stand-in for ChallengeContinuation (AWS Android SDK, cognitoidentityprovider); the stand-in issues no challenges.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/**
 * Empty, unlike the SDK class, which answers challenges through setChallengeResponse and
 * continueTask.
 */
public class ChallengeContinuation {
}

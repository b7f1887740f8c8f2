/*
 * Holds a FeedbackModel, a MathFunction binding and the hosting Activity as Java-visible fields.
 */
package app.ui.dispatch

import android.app.Activity

import base.Log2

import app.util.MathFunction

import zalrorio.scan.pdf.scanner.free.feedback.FeedbackModel

class FeedbackScreen(@JvmField val feedbackModel: FeedbackModel,
                     @JvmField val binding: MathFunction,
                     @JvmField val activity: Activity) : Log2()

// Stand-in for the survey SDK's survey dialog (the SDK is not part of this build, see
// sdk.SurveySdk): there is no survey server, so the dialog closes as soon as it is shown.
package survey

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

class SurveyDialog : DialogFragment() {

    override fun onStart() {
        super.onStart()
        dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance(surveyId: String): SurveyDialog =
            SurveyDialog().apply { arguments = bundleOf("survey_id" to surveyId) }
    }
}

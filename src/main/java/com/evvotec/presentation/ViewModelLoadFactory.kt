/*
 * Builds the app's view models on request from a ViewModelProvider, wiring each one by hand to a
 * SessionManager made from the stored context plus the repositories its constructor takes. The
 * single create method tests the requested class against a fixed list of view model classes in
 * order and returns a new instance from the first branch that matches, cast to the requested type.
 * Every call constructs fresh SessionManager and repository objects, so no two view models built
 * here share those instances. Classes that match no branch cause an IllegalArgumentException.
 */
package com.evvotec.presentation

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvotec.data.repositories.AppRepository
import com.evvotec.data.repositories.AutoserviceRepository
import com.evvotec.data.repositories.BannerRepository
import com.evvotec.data.repositories.CouponsRepository
import com.evvotec.data.repositories.LatamRepository
import com.evvotec.data.repositories.NotificationsRepository
import com.evvotec.data.repositories.PaymentRepository
import com.evvotec.data.repositories.PlaceRepository
import com.evvotec.data.repositories.ProgramRepository
import com.evvotec.data.repositories.RaffleRepository
import com.evvotec.data.repositories.SectionRepository
import com.evvotec.data.repositories.SubscriptionsRepository
import com.evvotec.data.repositories.UserRepository
import com.evvotec.presentation.auth.login.LoginViewModel
import com.evvotec.presentation.auth.recovery_password.RecoveryViewModel
import com.evvotec.presentation.auth.register.RegisterViewModel
import com.evvotec.presentation.autoservice.AutoserviceViewModel
import com.evvotec.presentation.autoservice.card.CardsViewModel
import com.evvotec.presentation.autoservice.pin.PinSecurityViewModel
import com.evvotec.presentation.banner.BannerViewModel
import com.evvotec.presentation.client_benefits.RepsolProgramsViewModel
import com.evvotec.presentation.client_benefits.latam.LatamViewModel
import com.evvotec.presentation.companies.companies_detail.CompanyViewModel
import com.evvotec.presentation.companies.companies_list.CompaniesViewModel
import com.evvotec.presentation.coupons.CouponsViewModel
import com.evvotec.presentation.load_information.complete_info.CompleteInfoViewModel
import com.evvotec.presentation.load_information.load.LoadViewModel
import com.evvotec.presentation.load_information.tutorial.TutorialViewModel
import com.evvotec.presentation.menu.MenuViewModel
import com.evvotec.presentation.notifications.NotificationsViewModel
import com.evvotec.presentation.notifications.detail.DetailNotificationViewModel
import com.evvotec.presentation.places.PlacesViewModel
import com.evvotec.presentation.places.places_detail.DetailPlaceViewModel
import com.evvotec.presentation.program_promotions.ProgramPromotionsViewModel
import com.evvotec.presentation.program_promotions.detail.DetailProgramPromotionsViewModel
import com.evvotec.presentation.qr.PayQRViewModel
import com.evvotec.presentation.raffles.RaffleViewModel
import com.evvotec.presentation.subscriptions.SubscriptionsViewModel
import com.evvotec.presentation.transaction.TransactionViewModel
import com.evvotec.presentation.user.profile.ProfileViewModel
import com.evvotec.presentation.user.verify_email_user.VerifyMailViewModel
import com.evvotec.presentation.user.verify_phone_user.VerifyPhoneViewModel
import com.evvotec.util.SessionManager

/**
 * Both suppressions cover the branches below, where each new instance is cast to the generic T, a
 * cast the compiler cannot check at runtime because of type erasure.
 */
@Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
class ViewModelLoadFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * Runs when the provider needs a new instance for the requested class; nothing is cached here,
     * so a second call for the same class yields a second, independent object with its own
     * SessionManager and repositories.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // Branches are tried top to bottom and the first match returns. isAssignableFrom is true
        // when modelClass is the listed class or one of its supertypes, so a request for a
        // supertype shared by several listed classes resolves to whichever branch comes first; for
        // example, if LoadViewModel extends a requested base class, that request gets a
        // LoadViewModel.
        when {
            modelClass.isAssignableFrom(LoadViewModel::class.java) -> {
                // Arguments are passed by position, so their order here must follow
                // LoadViewModel's constructor: SessionManager, AppRepository, ProgramRepository,
                // then UserRepository.
                return LoadViewModel(SessionManager(context), AppRepository(), ProgramRepository(), UserRepository()) as T
            }
            modelClass.isAssignableFrom(CompleteInfoViewModel::class.java) -> {
                // The completion, mail verification, login, register and recovery branches all
                // share this SessionManager-then-UserRepository shape.
                return CompleteInfoViewModel(SessionManager(context), UserRepository()) as T
            }
            modelClass.isAssignableFrom(TutorialViewModel::class.java) -> {
                return TutorialViewModel(SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(VerifyMailViewModel::class.java) -> {
                return VerifyMailViewModel(SessionManager(context), UserRepository()) as T
            }
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> {
                return LoginViewModel(SessionManager(context), UserRepository()) as T
            }
            modelClass.isAssignableFrom(RegisterViewModel::class.java) -> {
                return RegisterViewModel(SessionManager(context), UserRepository()) as T
            }
            modelClass.isAssignableFrom(RecoveryViewModel::class.java) -> {
                return RecoveryViewModel(SessionManager(context), UserRepository()) as T
            }
            modelClass.isAssignableFrom(BaseMainViewModel::class.java) -> {
                // Takes the same four dependency types as LoadViewModel but with UserRepository
                // second, so each branch must mirror its own class's constructor rather than a
                // neighbouring branch.
                return BaseMainViewModel(SessionManager(context), UserRepository(), AppRepository(), ProgramRepository()) as T
            }
            modelClass.isAssignableFrom(CompaniesViewModel::class.java) -> {
                // CompaniesViewModel gets only the session manager and no repository, as does
                // TutorialViewModel above.
                return CompaniesViewModel(SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(CompanyViewModel::class.java) -> {
                return CompanyViewModel(SessionManager(context), ProgramRepository()) as T
            }
            modelClass.isAssignableFrom(MenuViewModel::class.java) -> {
                return MenuViewModel(SessionManager(context), UserRepository()) as T
            }
            modelClass.isAssignableFrom(NotificationsViewModel::class.java) -> {
                // Notifications and several later branches take their repository first and
                // SessionManager second, while the auth, profile, phone verification, PIN, QR and
                // banner branches take SessionManager first; follow each constructor's own order
                // when adding or editing a branch.
                return NotificationsViewModel(NotificationsRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(RaffleViewModel::class.java) -> {
                return RaffleViewModel(RaffleRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(ProgramPromotionsViewModel::class.java) -> {
                return ProgramPromotionsViewModel(SectionRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(SubscriptionsViewModel::class.java) -> {
                return SubscriptionsViewModel(SubscriptionsRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(PlacesViewModel::class.java) -> {
                // PlacesViewModel receives a RaffleRepository as well as a PlaceRepository; both
                // are new objects, separate from the RaffleRepository given to RaffleViewModel.
                return PlacesViewModel(PlaceRepository(), RaffleRepository(),  SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(LatamViewModel::class.java) -> {
                return LatamViewModel(LatamRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(ProfileViewModel::class.java) -> {
                return ProfileViewModel(SessionManager(context), UserRepository()) as T
            }
            modelClass.isAssignableFrom(DetailNotificationViewModel::class.java) -> {
                return DetailNotificationViewModel(NotificationsRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(DetailProgramPromotionsViewModel::class.java) -> {
                return DetailProgramPromotionsViewModel(ProgramRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(DetailPlaceViewModel::class.java) -> {
                return DetailPlaceViewModel(PlaceRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(CardsViewModel::class.java) -> {
                // The cards, autoservice and transaction view models each receive their own
                // AutoserviceRepository instance, so any state one repository object keeps is not
                // seen by the other two.
                return CardsViewModel(AutoserviceRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(AutoserviceViewModel::class.java) -> {
                return AutoserviceViewModel(AutoserviceRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(TransactionViewModel::class.java) -> {
                return TransactionViewModel(AutoserviceRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(CouponsViewModel::class.java) -> {
                return CouponsViewModel(CouponsRepository(), SessionManager(context)) as T
            }
            modelClass.isAssignableFrom(VerifyPhoneViewModel::class.java) -> {
                return VerifyPhoneViewModel(SessionManager(context), UserRepository()) as T
            }
            modelClass.isAssignableFrom(PinSecurityViewModel::class.java) -> {
                // PinSecurityViewModel is wired to UserRepository, not AutoserviceRepository,
                // although it sits in the autoservice package.
                return PinSecurityViewModel(SessionManager(context), UserRepository()) as T
            }
            modelClass.isAssignableFrom(VerifyPhoneViewModel::class.java) -> {
                return VerifyPhoneViewModel(SessionManager(context), UserRepository()) as T
            }
            modelClass.isAssignableFrom(PayQRViewModel::class.java) -> {
                // The only branch given a PaymentRepository; BannerViewModel below is likewise the
                // only one given a BannerRepository.
                return PayQRViewModel(SessionManager(context), PaymentRepository()) as T
            }
            modelClass.isAssignableFrom(BannerViewModel::class.java) -> {
                return BannerViewModel(SessionManager(context), BannerRepository()) as T
            }
            // Last listed branch; a class matching none of the checks, including any view model
            // added to the app without a branch here, reaches the else and gets an
            // IllegalArgumentException instead of an instance.
            modelClass.isAssignableFrom(RepsolProgramsViewModel::class.java) -> {
                return RepsolProgramsViewModel(UserRepository(), SessionManager(context)) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}

// Form script of the component's parameters: no dynamic behaviour, the host renders each
// parameter as the component defines it.
(function () {
})();

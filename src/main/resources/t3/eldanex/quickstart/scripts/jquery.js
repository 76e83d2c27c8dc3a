/* Placeholder for the jQuery library that the quickstart page template embeds at {{JQUERY}}.
   The bundled index.html uses plain DOM calls only, so nothing is needed here. */

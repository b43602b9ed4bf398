/*
 * Sets up Spring Security for the UI and REST endpoints: URL rules, form login, logout and HTTP
 * Basic share one chain, a single in-memory admin account backs them all, and @Secured checks on
 * controller methods are switched on too.
 */
package com.brivilio.cdc.web.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.authentication.configuration.EnableGlobalAuthentication;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true, securedEnabled = true, jsr250Enabled = true)
@EnableGlobalAuthentication
public class SpringSecurityConfig extends WebSecurityConfigurerAdapter {

	@Override
	protected void configure(HttpSecurity http) throws Exception {

		// One chain: Spring Security refuses matchers placed after anyRequest().
		http.authorizeRequests()
			.antMatchers("/resources/**", "/webjars/**").permitAll()
			.antMatchers(HttpMethod.POST, "/rcaf").permitAll()
			.antMatchers("/index", "/", "/home")
				.hasAnyRole("ADMIN")
				.anyRequest().permitAll()
			.and()
				.formLogin()
				.loginPage("/login")
				.permitAll()
			.and()
				.logout()
				.permitAll()
			.and()
				.httpBasic();

		// With CSRF protection off, POST endpoints such as /configuration accept requests that
		// carry no CSRF token.
		http.csrf().disable();
	}

	@Autowired
	public void configureGlobal(AuthenticationManagerBuilder authenticationMgr) throws Exception {
		// The {noop} prefix makes Spring's delegating encoder compare the password as plain text,
		// and ROLE_ADMIN matches both hasAnyRole("ADMIN") and @Secured("ROLE_ADMIN").
		authenticationMgr.inMemoryAuthentication()
		.withUser("admin").password("{noop}PASSWORD_PLACEHOLDER").roles("ADMIN").authorities("ROLE_ADMIN");
	}
}
